/*
 * Reports the parsed message to the listener as an error, with every other reportError argument
 * set to null, false or -1.
 */
package webtool.browsercontroller.communicator.event;

import webtool.browsercontroller.InternalBrowserEventListener;

public class ReportErrorEventCreator extends EventCreator
{
	public String message;

	protected void fireEvent( InternalBrowserEventListener listener )
	{
		listener.reportError( message, null, false, null, -1 );
	}
}
