/*
 * Passes the message text parsed from the event payload to the listener as a debug message event;
 * message stays null when the payload has no such element.
 */
package webtool.browsercontroller.communicator.event;

import webtool.browsercontroller.DebugMessageEvent;
import webtool.browsercontroller.InternalBrowserEventListener;

public class DebugMessageCreator extends EventCreator
{
	public String message;

	protected void fireEvent( InternalBrowserEventListener listener)
	{
		listener.onDebugMessage(new DebugMessageEvent( message ));
	}
}
