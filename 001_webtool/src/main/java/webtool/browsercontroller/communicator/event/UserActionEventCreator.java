/*
 * Builds a user action event from the parsed payload, including the name and index of the window
 * it applies to.
 */
package webtool.browsercontroller.communicator.event;

import webtool.browsercontroller.InternalBrowserEventListener;
import webtool.browsercontroller.UserActionEvent;

public class UserActionEventCreator extends EventCreator
{
	public String userAction;
	public String locator;
	public String data;
	public String windowName;
	public int windowIndex;

	protected void fireEvent( InternalBrowserEventListener listener )
	{
		listener.onUserAction( new UserActionEvent( userAction, locator, data, windowName, windowIndex ) );
	}

	protected void setLocalData( String element, Object value )
	{
		// windowIndex is an int field, so its text becomes an Integer. Non-numeric text such as
		// "abc" becomes -1 instead of stopping the parse.
		if( element.equals( NL_WINDOW_INDEX ) )
		{
			try
			{
				value = Integer.valueOf( (String)value );
			}
			catch( NumberFormatException nfe )
			{
				value = new Integer(-1);
			}
		}
		super.setLocalData( element, value );
	}

	private static final String NL_WINDOW_INDEX = "windowIndex";
}
