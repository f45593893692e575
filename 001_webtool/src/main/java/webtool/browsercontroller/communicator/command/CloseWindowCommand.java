/*
 * Builds a window-close request for the given window, sent as command type 6 with an XML body that
 * holds only the inherited window fields.
 */
package webtool.browsercontroller.communicator.command;

import webtool.browsercontroller.WindowIdentifier;

public class CloseWindowCommand extends Command
{
	public CloseWindowCommand( WindowIdentifier identifier )
	{
		super( 6, identifier );
	}

	public String createPayload()
	{
		return createXMLPayload();
	}
}
