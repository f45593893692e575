/*
 * Asks whether the element found by locator is in a given state, sent as command type 9. The state
 * number is stored as text because the XML serializer reads only String fields.
 */
package webtool.browsercontroller.communicator.command;

import webtool.browsercontroller.WindowIdentifier;

public class GetElementHasStateCommand extends Command
{
	public String locator;
	public String elemState;

	public GetElementHasStateCommand( String locator, WindowIdentifier windowIdentifier,
	                                  int elementState )
	{
		super( 9, windowIdentifier );
		this.locator = locator;
		this.elemState = String.valueOf( elementState );
	}

	public String createPayload()
	{
		return createXMLPayload();
	}
}
