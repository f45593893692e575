/*
 * Replays a user action on the element matched by locator in the given window, sent as command
 * type 2.
 */
package webtool.browsercontroller.communicator.command;

import webtool.browsercontroller.WindowIdentifier;

public class UserActionCommand extends Command
{
	public String userAction;
	public String locator;
	public String data;

	public UserActionCommand( String userAction, String locator, String data, WindowIdentifier windowIdentifier )
	{
		super( 2, windowIdentifier );
		this.userAction = userAction;
		this.locator = locator;
		// A null data becomes an empty string, so the data element always carries a String value.
		if( data == null )
		{
			data = "";
		}
		this.data = data;
	}

	public String createPayload()
	{
		return createXMLPayload();
	}
}
