/*
 * Chrome communicator for versions below 14, which pairs a handshake handler with a message
 * handler that feeds the shared queue. Each command is framed by a leading zero byte and a
 * trailing 0xFF byte.
 */
package webtool.browsercontroller.chrome;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import webtool.browsercontroller.BrowserController;
import webtool.browsercontroller.communicator.AbstractBrowserCommunicator;
import webtool.browsercontroller.communicator.BrowserControllerQueue;
import webtool.browsercontroller.communicator.IBrowserMessageHandler;
import webtool.browsercontroller.communicator.WebSocketClientHandshakeMessageHandler;
import webtool.browsercontroller.communicator.WebSocketMessageHandler;

public class ChromeCommunicator extends AbstractBrowserCommunicator
{
	private static final String NL_CHROME_EXT_DIR = "chrome";
	
	public ChromeCommunicator(BrowserControllerQueue queue)
	{
		super(createMessageHandlers(queue));
	}

	private static List<IBrowserMessageHandler> createMessageHandlers(BrowserControllerQueue queue)
	{
		List<IBrowserMessageHandler> ret = new ArrayList<IBrowserMessageHandler>();
		// The handshake handler is added before the message handler.
		ret.add(new WebSocketClientHandshakeMessageHandler());
		ret.add(new WebSocketMessageHandler(queue));
		return ret;
	}

	@Override
	protected File getExtensionDirectory()
	{
		return new File(BrowserController.getRootScriptsDir(), NL_CHROME_EXT_DIR);
	}

	@Override
	protected void startCommand(OutputStream os, int length) throws IOException
	{
		// Only the start marker is written, so the length is not used.
		os.write(0);
	}

	@Override
	protected void endCommand(OutputStream os) throws IOException
	{
		// OutputStream.write keeps the low 8 bits, so -1 writes the byte 0xFF.
		os.write(-1);
	}

}
