/*
 * Handles the older WebSocket framing, where each text message is a 0x00 byte, then the payload,
 * then a 0xFF byte, and queues that payload for the browser controller.
 */
package webtool.browsercontroller.communicator;

import com.ellelia.util.ByteBuffer;

import java.io.IOException;

/**
 * Process frames sent through WebSocket connection as messages.
 * Uses different communication protocol.
 */
public class WebSocketMessageHandler extends AbstractComplexMessageHandler {

	public static final byte MESSAGE_START = 0x00;
	public static final byte MESSAGE_END = (byte) 0xFF;

	private BrowserControllerQueue queue;

	public WebSocketMessageHandler(BrowserControllerQueue queue) {
		this.queue = queue;
	}

	@Override
	public boolean acceptsMessageStart(int startByte) {
		return (startByte == MESSAGE_START) ? true : false;
	}

	@Override
	public boolean acceptsMessage(ByteBuffer message) {
		if ((message.getLength() >= 2) && (message.byteAt(message.getLength() - 1) == MESSAGE_END)) {
			return true;
		}
		return false;
	}

	@Override
	public void processMessage(ByteBuffer message) throws IOException {
		// For the bytes 00 'h' 'i' FF, the length is 4, so the two payload bytes starting at index
		// 1 are queued.
		queue.add(new BrowserQueueMessageProvider(message, 1, message.getLength() - 2));
	}

}
