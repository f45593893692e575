/*
 * Answers a newer-style WebSocket upgrade request from the browser. acceptsMessageStart claims a
 * first byte that does not look like a frame header, and acceptsMessage waits until the buffered
 * bytes end with a blank line. processMessage then parses the request and writes a 101 response
 * whose Sec-WebSocket-Accept value is derived from the client's Sec-WebSocket-Key. isReady reports
 * true after the first processMessage call, whether or not a response was written.
 */
package webtool.browsercontroller.communicator;

import com.ellelia.util.Base64;
import com.ellelia.util.ByteBuffer;
import com.ellelia.util.ReadyProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import webtool.proxy.HTTPMessage;
import webtool.proxy.HTTPMessageFactory;
import webtool.proxy.HTTPMessageHeader;
import webtool.proxy.HTTPRequestMessage;

public class WebSocketClientHandshakeHyBiHandler extends
		AbstractComplexMessageHandler implements ReadyProvider {

	private static final byte CR = '\r';
	private static final byte LF = '\n';
	private static final String SEC_WEBSOCKET_VERSION_HEADER = "Sec-WebSocket-Version: 8";
	private static final String COLON_SPACE = ": ";
	private static final String CRLF = "\r\n";
	private static final String GET_METHOD = "GET";
	private static final String SHA1_ALGORITHM = "SHA1";
	private static final String SEC_WEBSOCKET_KEY_NAME = "Sec-WebSocket-Key";
	private static final String UPGRADE_HEADER = "Upgrade: WebSocket";
	private static final String CONNECTION_HEADER = "Connection: Upgrade";
	private static final String STATUS_LINE = "HTTP/1.1 101 Switching Protocols";
	private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
	private static final String SEC_WEBSOCKET_ACCEPT_NAME = "Sec-WebSocket-Accept";
	private static final String ASCII_ENCODING = "ASCII";
	
	/**
	 * Set by processMessage and never cleared here.
	 */
	private boolean ready;

	protected boolean acceptsMessage(ByteBuffer message) {
		int len = message.getLength();

		// The request is complete once its last four bytes are CR LF CR LF, the blank line that
		// ends the headers; this handshake has no body after it.
		if (((len >= 4) && (message.byteAt(len - 4) == CR)
				&& (message.byteAt(len - 3) == LF)
				&& (message.byteAt(len - 2) == CR) && (message.byteAt(len - 1) == LF))
				) {
			String messageStr = new String(message.getContents());
			// A missing "Sec-WebSocket-Version: 8" text only logs a warning; the message is still
			// accepted.
			if (!messageStr.contains(SEC_WEBSOCKET_VERSION_HEADER)) {
				// if we're acting on a websocket version that has significant 
				// changes, this is a problem
				Logger.getLogger().warn("Chrome websocket protocol version outdated ");
			}
			return true;
		}

		return false;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean acceptsMessageStart(int startByte) {
		
		// This is the reverse of WebSocketMessageHybiHandler.isAcceptableOpcode: a byte is claimed
		// if its low four bits are not a frame opcode or if any of bits 0x70 are set. For 'G'
		// (0x47) of "GET", the low nibble 7 is not an opcode, so the byte is accepted; a text
		// frame byte 0x81 has opcode 1 and no 0x70 bits, so it is refused.
		return !WebSocketMessageHybiHandler.isAcceptableOpcode(startByte & 0x0F) || ((startByte & 0x70) != 0);
	}

	public void processMessage(ByteBuffer message) throws IOException {

		byte[] actualMessage = message.getContents();

		HTTPMessage httpMessage = HTTPMessageFactory
				.getHTTPMessage(actualMessage);

		if (httpMessage instanceof HTTPRequestMessage) {
			HTTPRequestMessage requestMessage = (HTTPRequestMessage) httpMessage;
			// Only a parsed GET request that has headers gets a reply; any other message is
			// consumed without output.
			if (requestMessage.getMethod().equals(GET_METHOD)) {
				HTTPMessageHeader header = httpMessage.getHeader();
				if (header != null) {
					String responseHeaders = constructResponseHeaders(requestMessage);
					os.write(responseHeaders.getBytes());
					os.flush();
				}
			}
		}
		// Set even when no response was written.
		ready = true;
	}

	private String constructResponseHeaders(HTTPRequestMessage requestMessage) {

		HTTPMessageHeader header = requestMessage.getHeader();

		StringBuilder buf = new StringBuilder();
		buf.append(STATUS_LINE);
		buf.append(CRLF);

		buf.append(UPGRADE_HEADER);
		buf.append(CRLF);

		buf.append(CONNECTION_HEADER);
		buf.append(CRLF);

		buf.append(SEC_WEBSOCKET_ACCEPT_NAME);
		buf.append(COLON_SPACE);
		// The accept value is the Base64 text of the SHA-1 digest computed below.
		String accept = Base64.encode(constructResponseChallenge(header));
		buf.append(accept);
		buf.append(CRLF);

		buf.append(CRLF);
		
		return buf.toString();
	}

	private byte[] constructResponseChallenge(HTTPMessageHeader header) {
		
		byte[] ret = null;
		
		// Without a Sec-WebSocket-Key header, the result stays null.
		String key = header.getValue(SEC_WEBSOCKET_KEY_NAME);

		if (key != null) {
			try {
				MessageDigest sha_1 = MessageDigest
						.getInstance(SHA1_ALGORITHM);

				// The key is hashed as sent, with the fixed GUID appended, as ASCII bytes; if
				// SHA-1 or ASCII is unavailable, the failure is logged and null is returned.
				ret = sha_1.digest((key + ACCEPT_GUID).getBytes(ASCII_ENCODING));
			} catch (NoSuchAlgorithmException e) {
				Logger.getLogger().error(e);
			} catch (UnsupportedEncodingException e) {
				Logger.getLogger().error(e);
			}
		}
		return ret;
	}

}
