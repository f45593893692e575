/*
 * Sends a caller-chosen command type to the default window with a ready-made payload string that
 * is returned unchanged, with no XML building.
 */
package webtool.browsercontroller.communicator.command;

public class SimpleCommand extends Command
{
	private String data;

	public SimpleCommand( int command, String data )
	{
		super( command );
		this.data = data;
	}

	public String createPayload()
	{
		return data;
	}
}
