/*
 * Asks whether a script dialog of the given type is present. It always targets the default window
 * and is sent as command type 10.
 */
package webtool.browsercontroller.communicator.command;

import webtool.browsercontroller.WindowIdentifier;

public class GetScriptDialogPresentCommand extends Command
{
	public String dialogType;

	public GetScriptDialogPresentCommand( String dialogType )
	{
		super( 10, WindowIdentifier.createDefault() );
		this.dialogType = dialogType;
	}

	public String createPayload()
	{
		return createXMLPayload();
	}
}
