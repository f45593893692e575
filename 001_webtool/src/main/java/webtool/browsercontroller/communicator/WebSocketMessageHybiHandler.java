/*
 * Reads newer-style masked WebSocket frames from the browser and queues the text of each final
 * text frame. acceptsMessage is called as the buffer grows, using the second byte and any extended
 * length bytes to find where the frame ends. That progress is kept in endOfLengthFrameIndex and
 * payloadLength between calls. processMessage then unmasks the payload in place and resets the
 * boundary for the next frame.
 */
package webtool.browsercontroller.communicator;

import com.ellelia.util.ByteBuffer;

import java.io.IOException;

public class WebSocketMessageHybiHandler extends AbstractComplexMessageHandler {

	private static final int ONE_BYTE_LENGTH_INDEX = 2;
	public static final int TWO_BYTE_LENGTH = 126;
	private static final int TWO_BYTE_LENGTH_INDEX = 4;
	public static final int EIGHT_BYTE_LENGTH = 127;

	private static final int EIGHT_BYTE_LENGTH_INDEX = 10;
	private static final int MASKING_KEY_LENGTH = 4;
	private static final int INVALID_PAYLOAD_LENGTH = -1;

	private static final int LENGTH_MASK = 0x7F;
	private static final int FINAL_FRAME_MASK = 0x80;
	private static final int CONVERSION_MASK = 0xFF;
	protected static final int OPCODE_MASK = 0x0F;
	
	private static final byte OPCODE_CONT = 0x00;
	private static final byte OPCODE_TEXT = 0x01;
	private static final byte OPCODE_BINARY = 0x02;
	private static final byte OPCODE_CLOSE = 0x08;
	private static final byte OPCODE_PING = 0x09;
	private static final byte OPCODE_PONG = 0x0A;
	
	/**
	 * Holds the number of payload bytes in the current frame, or -1 when the extended length
	 * cannot be used.
	 */
	private int payloadLength;
	/**
	 * Holds the buffer length at which the length field is fully read: 2, 4 or 10 bytes.
	 */
	private int endOfLengthFrameIndex;
	private BrowserControllerQueue queue;
	
	public WebSocketMessageHybiHandler(BrowserControllerQueue queue) {
		this.queue = queue;
		endOfLengthFrameIndex = ONE_BYTE_LENGTH_INDEX;
	}

	@Override
	protected boolean acceptsMessage(ByteBuffer message) {
		int len = message.getLength();
		
		//Chrome doesn't seem to fragment any messages, so this is used to parse the variable sized header
		interpretPayloadLengthFrame(len, message);
		
		if (payloadLength == INVALID_PAYLOAD_LENGTH) {
			return true;
		}
		
		// The frame ends after the header, a 4-byte masking key and the payload; for example, a
		// second byte of 0x85 gives 5 payload bytes, so the frame completes at 2 + 4 + 5 = 11
		// bytes.
		if (len == payloadLength + MASKING_KEY_LENGTH + endOfLengthFrameIndex) {
			return true;
		}
		
		return false;
	}

	private void interpretPayloadLengthFrame(int length, ByteBuffer message) {
		// This acts only when the buffer length exactly equals the current boundary, so
		// acceptsMessage must be called at each length as bytes arrive.
		if (length == endOfLengthFrameIndex) {
			if (length == ONE_BYTE_LENGTH_INDEX) {
				int messageLength = LENGTH_MASK & message.byteAt(length-1);
				// A low seven-bit value of 127 or 126 moves the boundary to 10 or 4, so the 64-bit
				// or 16-bit length can be read once those bytes have arrived.
				if (messageLength == EIGHT_BYTE_LENGTH) {
					//message is 8 byte length
					endOfLengthFrameIndex = EIGHT_BYTE_LENGTH_INDEX;
				} else if (messageLength == TWO_BYTE_LENGTH) {
					//message is 2 byte length
					endOfLengthFrameIndex = TWO_BYTE_LENGTH_INDEX;
				} else {
					payloadLength = messageLength;
				}
			} else {
				//The last byte of the payload length frame is now available	
				byte[] lengthArray = message.getContents(ONE_BYTE_LENGTH_INDEX, length - ONE_BYTE_LENGTH_INDEX);
				// For example, extended bytes 01 00 give 256, so the frame completes at 4 + 4 +
				// 256 = 264 bytes.
				long lengthValue = byteArrayToLong(lengthArray, endOfLengthFrameIndex - ONE_BYTE_LENGTH_INDEX);
				// A 64-bit length with the top bit set reads as negative, and a length whose total
				// frame size would overflow int is also marked invalid; either case makes
				// acceptsMessage return true at once, so processMessage can reject the frame.
				if ((lengthValue < 0) || (lengthValue > Integer.MAX_VALUE - MASKING_KEY_LENGTH - endOfLengthFrameIndex)) {
					payloadLength = INVALID_PAYLOAD_LENGTH;
				} else {
					payloadLength = (int) lengthValue;
				}
			}
		}
	}

	/**
     * Converts a byte array to an int value
     *
     * @param bytes byte array
     * @param end number of bytes to read
     * @return int value
     */
	private static int byteArraytoInt(byte[] bytes, int end) {
        int result = 0;
        for (int i=0; i < end; i++) {
        	result = result | (bytes[i] & 0xff);
        	if (i == end - 1) {
        		break;
        	}
    		result <<= 8;
        }
        return result;
    }

	private static long byteArrayToLong(byte[] bytes, int end) {
		long result = 0;
		for (int i = 0; i < end; i++) {
			// Reads big-endian: each new byte shifts the earlier ones up eight bits.
			result = (result << 8) | (bytes[i] & 0xff);
		}
		return result;
	}
	
	@Override
	public boolean acceptsMessageStart(int startByte) {
		// For example, 0x81, a final text frame, has opcode 1 and is accepted.
		return isAcceptableOpcode(startByte & OPCODE_MASK);
	}
	
	/**
	 * WebSocketClientHandshakeHyBiHandler also uses this check, negated, to tell handshake text
	 * apart from frames.
	 */
	protected static boolean isAcceptableOpcode(int opcode) {
		if ((opcode == OPCODE_CONT) || (opcode == OPCODE_TEXT) || (opcode == OPCODE_BINARY) || (opcode == OPCODE_CLOSE) || (opcode == OPCODE_PING) || (opcode == OPCODE_PONG)) {
	        return true;
	    }

	    return false;
	}
	
	@Override
	public void processMessage(ByteBuffer message) throws IOException {
		
		// The parsing state is reset before throwing, so the next frame starts from the one-byte
		// length again.
		if (payloadLength == INVALID_PAYLOAD_LENGTH) {
			endOfLengthFrameIndex = ONE_BYTE_LENGTH_INDEX;
			payloadLength = 0;
			throw new IOException("Unsupported websocket frame payload length");
		}
		
		int opcode = OPCODE_MASK & message.byteAt(0);
		int isFinalFragment = FINAL_FRAME_MASK & message.byteAt(0);
		
		int payloadStartIndex = endOfLengthFrameIndex + MASKING_KEY_LENGTH;
		// The four bytes after the length field are the masking key, and the payload starts right
		// after them.
		unmaskPayload(message.getContents(endOfLengthFrameIndex, MASKING_KEY_LENGTH), message, payloadStartIndex);
		
    	// Only a text frame with the 0x80 final bit set is queued; continuation, binary, close,
    	// ping and pong frames are logged and dropped.
    	if (opcode == OPCODE_TEXT && isFinalFragment > 0) {
    		queue.add(new BrowserQueueMessageProvider(message, payloadStartIndex, payloadLength));
    	} else {
    		Logger.getLogger().warn("Chrome sent an unreadable message protocol format. Opcode: " + opcode + " Final Fragment: " + isFinalFragment + " ");
    	}
    	
    	//reset for next message
    	endOfLengthFrameIndex = ONE_BYTE_LENGTH_INDEX;
	}
	
	private void unmaskPayload(byte [] maskingKey, ByteBuffer message, int payloadStartIndex) {
		// XORs every byte from the payload start to the end of the buffer with mask byte i mod 4,
		// in place, so the queued bytes are the unmasked text.
		for (int i = 0; i < message.getLength() - payloadStartIndex; ++i) {
			message.setByte(i + payloadStartIndex, (byte) (message.byteAt(i + payloadStartIndex) ^ maskingKey[i % 4]));
		}
	}

}
