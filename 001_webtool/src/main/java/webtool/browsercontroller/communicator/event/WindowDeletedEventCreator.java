/*
 * Reports a deleted window to the listener, with its name, its index, and whether the close should
 * be recorded.
 */
package webtool.browsercontroller.communicator.event;

import webtool.browsercontroller.InternalBrowserEventListener;
import webtool.browsercontroller.WindowDeletedEvent;

public class WindowDeletedEventCreator extends EventCreator
{
	public String windowName;
	public int windowIndex;
	public String recordClose;

	protected void fireEvent( InternalBrowserEventListener listener  )
	{
		// An empty name becomes null before the event is built.
		if( windowName != null && windowName.equals( "" ) )
		{
			windowName = null;
		}
		listener.windowDeleted( new WindowDeletedEvent( windowName, windowIndex, parseBoolean( recordClose ) ) );
	}

	protected void setLocalData( String element, Object value )
	{
		// Non-numeric windowIndex text becomes -1. An absent element leaves the int field at 0 on
		// a fresh instance, or at the value from an earlier payload.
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
