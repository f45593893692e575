/*
 * Answers the client side of a WebSocket handshake that carries two numeric keys and an 8-byte
 * body. acceptsMessage recognises a buffer whose header block ends exactly 8 bytes before its end
 * and names both key headers. processMessage parses that buffer, and for a GET request with both
 * keys writes a 101 reply of echoed headers followed by a 16-byte MD5 answer to the challenge.
 * getPart turns each key into 4 bytes, and constructResponseChallenge joins them with the body
 * before hashing.
 */
package webtool.browsercontroller.communicator;

import com.ellelia.util.ByteBuffer;
import com.ellelia.util.ReadyProvider;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import webtool.proxy.HTTPMessage;
import webtool.proxy.HTTPMessageFactory;
import webtool.proxy.HTTPMessageHeader;
import webtool.proxy.HTTPRequestMessage;

/**
 * Process client part of WebSocket handshake protocol.<br>
 * <br>
 * Example:<br>
 * <br>
 * <br>
 * Client's request:<br>
 * ------------------<br>
 * GET /v1/asyncScan HTTP/1.1<br>
 * Upgrade: websocket<br>
 * Connection: Upgrade<br>
 * Host: 192.168.100.19:9080<br>
 * Origin: null<br>
 * Sec-WebSocket-Key1: 28528 1<br>
 * Sec-WebSocket-Key2: 1358227056<br>
 * <br>
 * ^*Q6<br>
 * <br>
 * Server's respone:<br>
 * -----------------<br>
 * HTTP/1.1 101 WebSocket Protocol Handshake<br>
 * Upgrade: WebSocket<br>
 * Connection: Upgrade<br>
 * Sec-WebSocket-Origin: null<br>
 * Sec-WebSocket-Location: ws://192.168.100.19:9080/v1/asyncScan<br>
 * Sec-WebSocket-Protocol:<br>
 * <br>
 * <ast><br>
 * <br>
 */
public class WebSocketClientHandshakeMessageHandler extends
		AbstractComplexMessageHandler implements ReadyProvider {

	private static final byte CR = '\r';
	private static final byte LF = '\n';
	private static final String COLON_SPACE = ": ";
	private static final String CONNECTION_HEADER = "Connection: Upgrade";
	private static final String COOKIE_NAME = "Cookie";
	private static final String CRLF = "\r\n";
	private static final String GET_METHOD = "GET";
	private static final String STATUS_LINE = "HTTP/1.1 101 Web Socket Protocol Handshake";
	private static final String HOST_NAME = "Host";
	private static final String MD5_ALGORITHM = "MD5";
	private static final String DIGITS_ONLY_REGEX = "[^0-9]";
	private static final String ORIGIN_NAME = "Origin";
	private static final String SEC_WEBSOCKET_KEY1_NAME = "Sec-WebSocket-Key1";
	private static final String SEC_WEBSOCKET_KEY2_NAME = "Sec-WebSocket-Key2";
	private static final String SEC_WEBSOCKET_LOCATION_HEADER = "Sec-WebSocket-Location: ws://";
	private static final String SEC_WEBSOCKET_ORIGIN_NAME = "Sec-WebSocket-Origin";
	private static final String SEC_WEBSOCKET_PROTOCOL_NAME = "Sec-WebSocket-Protocol";
	private static final String SPACE_CHAR = " ";
	private static final String UPGRADE_HEADER = "Upgrade: WebSocket";

	/**
	 * Set by processMessage and reported by isReady; nothing in this class clears it again.
	 */
	private boolean ready;

	/**
	 * Any start byte other than 0 is claimed, so this check alone does not tell a handshake apart
	 * from other messages.
	 */
	@Override
	public boolean acceptsMessageStart(int startByte) {
		// TODO make better determination of whether this is the correct handler
		return (startByte == 0) ? false : true;
	}

	@Override
	public boolean acceptsMessage(ByteBuffer message) {
		// TODO make more robust determination of whether this is the correct handler

		boolean ret = false;

		int len = message.getLength();
		// Twelve bytes is the smallest buffer holding a CRLFCRLF terminator plus the 8-byte body.
		// With the check below, the header block must end exactly 8 bytes before the buffer's end;
		// a 200-byte buffer needs CR LF CR LF at indexes 188 to 191.
		if (len >= 12) {
			// header
			if ((message.byteAt(len - 12) == CR)
					&& (message.byteAt(len - 11) == LF)
					&& (message.byteAt(len - 10) == CR)
					&& (message.byteAt(len - 9) == LF)) {

				// check if latter 8 bytes behave as challenge
				String messageStr = new String(message.getContents());
				// The key names are searched for anywhere in the decoded text, so a match in a
				// header value or in the body also counts.
				if ((messageStr.contains(SEC_WEBSOCKET_KEY1_NAME))
						&& (messageStr.contains(SEC_WEBSOCKET_KEY2_NAME))) {
					ret = true;
				}
			}
		}

		return ret;
	}

	@Override
	public void processMessage(ByteBuffer message) throws IOException {

		byte[] actualMessage = message.getContents();

		HTTPMessage httpMessage = HTTPMessageFactory
				.getHTTPMessage(actualMessage);

		// A non-GET request, a request missing either key, or a challenge that cannot be computed
		// produces no output, but ready is still set below.
		if (httpMessage instanceof HTTPRequestMessage) {
			HTTPRequestMessage requestMessage = (HTTPRequestMessage) httpMessage;
			if (requestMessage.getMethod().equals(GET_METHOD)) {
				HTTPMessageHeader header = httpMessage.getHeader();
				String key1 = header.getValue(SEC_WEBSOCKET_KEY1_NAME);
				String key2 = header.getValue(SEC_WEBSOCKET_KEY2_NAME);
				if ((key1 != null) && (key2 != null)) {
					byte[] responseChallenge = constructResponseChallenge(
							requestMessage, actualMessage);
					if (responseChallenge != null) {
						String responseHeaders = constructResponseHeaders(requestMessage);
						// The headers, ending in their blank line, are written first and the
						// 16-byte digest follows directly as the reply body; flush comes after
						// both writes.
						os.write(responseHeaders.getBytes());
						os.write(responseChallenge);
						os.flush();
					}
				}
			}
		}

		ready = true;
	}

	@Override
	public boolean isReady() {
		return ready;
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

		String origin = header.getValue(ORIGIN_NAME);
		if (origin != null) {
			buf.append(SEC_WEBSOCKET_ORIGIN_NAME);
			buf.append(COLON_SPACE);
			buf.append(origin);
			buf.append(CRLF);
		}

		String host = header.getValue(HOST_NAME);
		if (host != null) {
			buf.append(SEC_WEBSOCKET_LOCATION_HEADER);
			buf.append(host);
			buf.append(requestMessage.getFile());
			buf.append(CRLF);
		}

		String headerValue = header.getValue(SEC_WEBSOCKET_PROTOCOL_NAME);
		if (headerValue != null) {
			buf.append(SEC_WEBSOCKET_PROTOCOL_NAME);
			buf.append(COLON_SPACE);
			buf.append(headerValue);
			buf.append(CRLF);
		}

		headerValue = header.getValue(COOKIE_NAME);
		if (headerValue != null) {
			buf.append(COOKIE_NAME);
			buf.append(COLON_SPACE);
			buf.append(headerValue);
			buf.append(CRLF);
		}

		// EVERYTHING ELSE IS IGNORED!!!

		buf.append(CRLF);
		return buf.toString();
	}

	/**
	 * Lays out 16 bytes: key1's 4 bytes at 0-3, key2's at 4-7 and the message's last 8 bytes at
	 * 8-15, then returns their 16-byte MD5 digest. Returns null if either key yields no part or
	 * MD5 is unavailable.
	 */
	private byte[] constructResponseChallenge(HTTPRequestMessage requestMessage, byte[] message) {
		
		byte[] ret = null;
		
		HTTPMessageHeader header = requestMessage.getHeader();

		String key1 = header.getValue(SEC_WEBSOCKET_KEY1_NAME);
		String key2 = header.getValue(SEC_WEBSOCKET_KEY2_NAME);

		if ((key1 != null) && (key2 != null)) {
			byte[] challenge = new byte[16];

			byte[] part1 = getPart(key1);
			byte[] part2 = getPart(key2);
			if ((part1 != null) && (part2 != null)) {
				System.arraycopy(part1, 0, challenge, 0, 4);
				System.arraycopy(part2, 0, challenge, 4, 4);

				int messageLen = message.length;
				// These last 8 bytes are the body that acceptsMessage requires to follow the blank
				// line.
				System.arraycopy(message, messageLen - 8, challenge, 8, 8);

				try {
					MessageDigest md5 = MessageDigest
							.getInstance(MD5_ALGORITHM);

					ret = md5.digest(challenge);
				} catch (NoSuchAlgorithmException e) {
					Logger.getLogger().error(e);
				}
			}
		}
		return ret;
	}

	/**
	 * All digits in the key are joined into one number, which is divided by the key's space count
	 * using integer division. For example, "12 3 4" gives 1234 / 2 = 617. Null is returned after
	 * logging when no digits remain or the digits overflow a long.
	 */
	private byte[] getPart(String key) {

		byte[] ret = null;

		String digitsOnly = key.replaceAll(DIGITS_ONLY_REGEX, "");

		try {
			// Leading and doubled spaces still count below, because split keeps empty strings that
			// are not trailing.
			long keyNumber = Long.parseLong(digitsOnly);
			// split drops trailing empty strings, so trailing spaces are not counted. A key with
			// no spaces gives 0, and the method then returns null.
			long spaceCount = key.split(SPACE_CHAR).length - 1;
			if (spaceCount == 0) {
				return null;
			}

			Long part = new Long(keyNumber / spaceCount);

			// Each shift pair moves one byte of the low 32 bits into the lowest position for the
			// cast, so the bytes come out big-endian and higher bits are dropped. 617 (0x269)
			// becomes 0, 0, 2, 0x69.
			ret = new byte[] { (byte) (part >> 24),
							   (byte) ((part << 8) >> 24), 
							   (byte) ((part << 16) >> 24),
							   (byte) ((part << 24) >> 24) };
		} catch (NumberFormatException e) {
			Logger.getLogger().error(e);
		}

		return ret;
	}

}
