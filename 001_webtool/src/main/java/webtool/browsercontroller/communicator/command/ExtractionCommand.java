/*
 * Requests extraction of a property from the identified element in the given window. It is sent as
 * command type 3, with identifier and propertyType serialized next to the window fields.
 */
package webtool.browsercontroller.communicator.command;

import webtool.browsercontroller.WindowIdentifier;

public class ExtractionCommand extends Command
{
	public String identifier;
	public String propertyType;

	public ExtractionCommand( String identifier, String propertyType,
	                          WindowIdentifier windowIdentifier )
	{
		super( 3, windowIdentifier );
		this.identifier = identifier;
		this.propertyType = propertyType;
	}

	public String createPayload()
	{
		return createXMLPayload();
	}
}
