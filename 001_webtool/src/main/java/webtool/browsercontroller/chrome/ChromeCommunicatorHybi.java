/*
 * Sends commands to the Chrome extension over a WebSocket using Hybi framing, with the handshake
 * and message handlers from createMessageHandlers passed to the base class. startCommand writes an
 * unmasked, single-frame text header sized by the payload length, and endCommand adds nothing
 * after the payload.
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
import webtool.browsercontroller.communicator.WebSocketClientHandshakeHyBiHandler;
import webtool.browsercontroller.communicator.WebSocketMessageHybiHandler;

public class ChromeCommunicatorHybi extends AbstractBrowserCommunicator
{

	private static final String NL_CHROME_EXT_DIR = "chrome";

	/**
	 * -127 is 0x81 as a signed Java byte: the final-fragment bit plus the text opcode, sent as the
	 * first byte of every frame.
	 */
	private static final byte FINAL_FRAGMENT_TEXT_OPCODE = -127;

	private static final int ONE_BYTE = 8;
	private static final int TWO_BYTES = 2 * ONE_BYTE;
	private static final int THREE_BYTES = 3 * ONE_BYTE;

	/**
	 * Largest length the 16-bit extended length field can hold.
	 */
	private static final int TWO_BYTE_CAPACITY = 0xFFFF;

	public ChromeCommunicatorHybi(BrowserControllerQueue queue)
	{
		super(createMessageHandlers(queue));
	}

	private static List<IBrowserMessageHandler> createMessageHandlers(BrowserControllerQueue queue)
	{
		List<IBrowserMessageHandler> ret = new ArrayList<IBrowserMessageHandler>();
		ret.add(new WebSocketClientHandshakeHyBiHandler());
		ret.add(new WebSocketMessageHybiHandler(queue));
		return ret;
	}

	@Override
	protected File getExtensionDirectory()
	{
		return new File(BrowserController.getRootScriptsDir(), NL_CHROME_EXT_DIR);
	}

	/**
	 * The payload length uses one byte below 126, 126 plus 16 bits, or 127 plus 64 bits. A length
	 * of exactly 0xFFFF still takes the 16-bit form.
	 */
	@Override
	protected void startCommand(OutputStream os, int length) throws IOException
	{
		// The server should not be masking frames
		if (length < 126) {
			os.write(generateSmallFrame(length));
		} else if (length <= TWO_BYTE_CAPACITY) {
			os.write(generateMediumFrame(length));
		} else {
			os.write(generateLargeFrame(length));
		}
	}

	protected byte[] generateSmallFrame(int length)
	{
		// The second byte holds the length directly; since it is below 126, its top bit, the mask
		// flag, stays clear.
		return new byte[] { FINAL_FRAGMENT_TEXT_OPCODE, (byte) length };
	}

	protected byte[] generateMediumFrame(int length)
	{
		// Length 300 (0x012C) gives the header 0x81, 126, 0x01, 0x2C.
		return new byte[] { FINAL_FRAGMENT_TEXT_OPCODE, 126, (byte) (length >> ONE_BYTE),
				(byte) length };
	}

	protected byte[] generateLargeFrame(int length)
	{
		byte[] frame = new byte[10];
		frame[0] = FINAL_FRAGMENT_TEXT_OPCODE;
		frame[1] = 127;
		// Bytes 2 to 5 of the 64-bit length stay zero because an int length fits in the low four
		// bytes; 70000 (0x11170) fills bytes 6 to 9 with 0x00, 0x01, 0x11, 0x70.
		frame[6] = (byte) (length >> THREE_BYTES);
		frame[7] = (byte) (length >> TWO_BYTES);
		frame[8] = (byte) (length >> ONE_BYTE);
		frame[9] = (byte) length;
		return frame;
	}

	@Override
	protected void endCommand(OutputStream os) throws IOException
	{
		// do nothing
	}

}
