package webtool.browsercontroller;

import java.util.List;

import webtool.browser.BrowserWindow;

/**
 * Interface which provides access to a list of windows that match a given
 * window name.
 */

public interface WindowListProvider
{
	public String getWindowDisplayName(BrowserWindow window);

	/**
	 * The flag selects whether only visible windows are returned.
	 */
	public List<BrowserWindow> getWindows(boolean onlyVisibleWindows);

	public WindowIdentifier getWindowIdentifier(String windowName, boolean includeAll);
}
