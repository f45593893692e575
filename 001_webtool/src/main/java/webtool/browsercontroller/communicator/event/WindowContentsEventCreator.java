/*
 * Passes the page contents and the window relations parsed from the payload to the listener, along
 * with a flag that says whether to reset browser contents.
 */
package webtool.browsercontroller.communicator.event;

import webtool.browsercontroller.InternalBrowserEventListener;
import webtool.browsercontroller.WindowContents;

public class WindowContentsEventCreator extends EventCreator
{
	public String url;
	public String windowName;
	public String topWindowName;
	public String parentWindowName;
	public String parentUrl;
	public String html;
	public String charSet;
	public boolean isTopLevelWindow;
	public boolean resetBrowserContents;

	protected void fireEvent( InternalBrowserEventListener listener )
	{
		listener.windowContentsReceived( new WindowContents( url, windowName, topWindowName, parentWindowName, parentUrl, html, charSet, isTopLevelWindow ),
		                        resetBrowserContents );
	}

	protected void setLocalData( String element, Object value )
	{
		// The two boolean fields need Boolean values for Field.set. Boolean.valueOf gives true
		// only for "true" in any letter case, so "yes" or "1" become false.
		if( element.equals( NL_IS_TOP_LEVEL_WINDOW ) ||
		    element.equals( NL_RESET_BROWSER_CONTENTS ) )
		{
			value = Boolean.valueOf( (String)value );
		}
		super.setLocalData( element, value );
	}

	private static final String NL_IS_TOP_LEVEL_WINDOW = "isTopLevelWindow";
	private static final String NL_RESET_BROWSER_CONTENTS = "resetBrowserContents";
}
