/*
 * Linux delegate for Chrome that uses the superclass's browser process check, adds no environment
 * variables by returning null, and takes its name from the "chrome" constant.
 */
package webtool.browsercontroller.chrome;

import webtool.browsercontroller.BrowserControllerConstants;
import webtool.browsercontroller.unix.LinuxBrowserControllerDelegate;

public class ChromeLinuxBrowserControllerDelegate extends LinuxBrowserControllerDelegate
{

	@Override
	public boolean isProcessRunning()
	{
		return isBrowserProcessRunning();
	}
	

	
	@Override
	protected String[] getEnvironmentVariables()
	{
		return null;
	}


	@Override
	protected String getBrowserName()
	{
		return BrowserControllerConstants.get("chrome");
	}
}
