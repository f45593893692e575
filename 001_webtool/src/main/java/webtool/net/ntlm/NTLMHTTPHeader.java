package webtool.net.ntlm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * NTLM authentication header.
 */
abstract public class NTLMHTTPHeader {

	/**
	 * Flag bits for the 32-bit little-endian flags field of a message. The six that
	 * NTLMType1Header always sets OR together to 0x80008207.
	 */
	static final int NEGOTIATE_UNICODE_FLAG = 0x00000001;

	static final int NEGOTIATE_OEM_FLAG = 0x00000002;

	static final int REQUEST_TARGET_FLAG = 0x00000004;

	static final int NEGOTIATE_NTLM_FLAG = 0x00000200;

	static final int NEGOTIATE_OEM_WORKSTATION_SUPPLIED = 0x00002000;

	static final int NEGOTIATE_OEM_DOMAIN_SUPPLIED = 0x00001000;

	static final int NEGOTIATE_ALWAYS_SIGN_FLAG = 0x00008000;

	static final int NEGOTIATE_56_FLAG = 0x80000000;


	/**
	 * Charset names passed to String.getBytes. The first gives UTF-16 little-endian with no
	 * byte-order mark; the second gives one byte per char.
	 */
	private static final String NL_UNICODE_LITTLE_UNMARKED = "UnicodeLittleUnmarked";
	private static final String NL_ISO8856_1 = "ISO8859_1";

	private NTLMLogin _login = null;

	/**
	 * Construct a NTLMHeader with a login.
	 * @param login - Used for getting the username, the target and the workstation
	 */
	public NTLMHTTPHeader(String login) {
		_login = new NTLMLogin(login);
	}


	/**
	 * Method is expected to get the value for this header.
	 * @throws IOException
	 * @return requested value.
	 */
	abstract public String getValue() throws IOException;


	public String getUsername() {
		return _login.getUsername();
	}


	public String getTarget() {
		return _login.getTarget();
	}


	public String getWorkstation() {
		return _login.getWorkstation();
	}


	/**
	 * The 8-byte signature every NTLM message starts with. It must be written first so the later
	 * fixed offsets line up.
	 */
	void putNTLMSSPSignature(ByteBuffer appendBuffer) {
		appendBuffer.put((byte)'N');
        appendBuffer.put((byte)'T');
        appendBuffer.put((byte)'L');
        appendBuffer.put((byte)'M');
        appendBuffer.put((byte)'S');
        appendBuffer.put((byte)'S');
        appendBuffer.put((byte)'P');
        appendBuffer.put((byte)0x00);
	}


	/**
	 * Inserts an empty text security buffer into the buffer and returns the offset where the security buffer information begins in the buffer.
	 * The value at the returned offset should have its value set by the calling method to the position at which the text for this security buffer begins.
	 */
	int putSecurityBuffer(int textLength, ByteBuffer appendBuffer) {
		int offsetPosition = 0;

		// Little Endian while writing the security buffer
        ByteOrder originalOrder = appendBuffer.order();
        // Security buffer fields are little-endian. The caller's byte order is restored
        // afterwards. Lengths are written as 16 bits, so only values up to 65535 survive the short
        // cast.
        appendBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // set length
        appendBuffer.putShort((short)textLength);
        // set max length
        appendBuffer.putShort((short)textLength);
        // set buffer offset - placeholder value that needs to be set later
        offsetPosition = appendBuffer.limit() - appendBuffer.remaining();
        // Limit minus remaining is the current position, so the returned index points at these
        // four zero bytes. setOffset overwrites them once the text's start is known.
        appendBuffer.putInt(0);
        // restore the original byte order
        appendBuffer.order(originalOrder);

      return offsetPosition;
	}


	/**
	 * A convenience method to put a text security buffer into a buffer.
	 * @return The offset into appendBuffer where the text security offset will start.
	 */
	int putTextSecurityBuffer(String value, ByteBuffer appendBuffer, boolean unicode) {
		// If the encoding is unsupported, the error is logged, nothing is written and 0 is
		// returned.
		int offset = 0;

		String encoding = getEncoding(unicode);

		try {
			byte[] modifiedUserName = value.getBytes(encoding);
			offset = putSecurityBuffer(modifiedUserName.length, appendBuffer);
		} catch (UnsupportedEncodingException uee) {
			Logger.getLogger().error(uee);
		}
		return offset;
	}


	/**
	 * Convenience method to add a block of text to buffer. The text is encoded as
	 * UnicodeLittleUnmarked when unicode is requested, ISO8859_1 otherwise.
	 * @param value - the text to add.
	 * @param appendBuffer - the buffer to add it to.
	 */
	void putText(String value, ByteBuffer appendBuffer, boolean unicode) {
		String encoding = getEncoding(unicode);
		ByteOrder order = null;
		if (unicode == true) {
			order = ByteOrder.BIG_ENDIAN;
		} else {
			order = ByteOrder.LITTLE_ENDIAN;
		}
		putText(value, appendBuffer, encoding, order);
	}


	private String getEncoding(boolean unicode) {
		String encoding;
		if (unicode == true) {
			encoding = NL_UNICODE_LITTLE_UNMARKED;
		} else {
			encoding = NL_ISO8856_1;
		}
		return encoding;
	}


	private void putText(String value, ByteBuffer appendBuffer, String encoding, ByteOrder order) {
		ByteOrder originalOrder = appendBuffer.order();
		appendBuffer.order(order);

        try {
        	byte[] usernameBytes = value.getBytes(encoding);

        	for (byte unicodeChar : usernameBytes) {
        		appendBuffer.put(unicodeChar);
			}
		} catch (UnsupportedEncodingException uee) {
			// On an unsupported encoding nothing is appended, but the original byte order is still
			// restored.
			Logger.getLogger().error(uee);
		}
		appendBuffer.order(originalOrder);
	}


	/**
	 * Writes the current position of the buffer as a little endian integer at offsetIndex.
	 * @param offsetIndex - where the integer offset will be written.
	 * @param appendBuffer - buffer whose current position is recorded.
	 */
	void setOffset(int offsetIndex, ByteBuffer appendBuffer) {
		ByteOrder originalOrder = appendBuffer.order();
		appendBuffer.order(ByteOrder.LITTLE_ENDIAN);

		// The current position is where the text about to be written will start. putInt with an
		// index leaves the position unchanged.
		int position = appendBuffer.limit() - appendBuffer.remaining();
		appendBuffer.putInt(offsetIndex, position);
		appendBuffer.order(originalOrder);
	}

}
