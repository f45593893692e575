/*
 * Requests navigation of the given window to url, sent as command type 0 with url serialized next
 * to the window fields.
 */
package webtool.browsercontroller.communicator.command;

import webtool.browsercontroller.WindowIdentifier;

public class NavigationCommand extends Command
{
	public String url;

	public NavigationCommand( String url, WindowIdentifier windowIdentifier )
	{
		super( 0, windowIdentifier );
		this.url = url;
	}

	public String createPayload()
	{
		return createXMLPayload();
	}
}
