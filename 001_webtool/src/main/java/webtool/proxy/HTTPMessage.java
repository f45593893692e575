package webtool.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <p>
 * This class represents an HTTP message. 
 * </p>
 */
public abstract class HTTPMessage {

	protected HTTPMessageHeader header;
	private ByteArrayOutputStream _bodyStream;

	protected HTTPMessage(byte[] message) {
		this.header = new HTTPMessageHeader(message);
	}
	
	protected ByteArrayOutputStream getByteStream() {
		if (_bodyStream == null)  {
			_bodyStream = new ByteArrayOutputStream();
		}
		return _bodyStream;
	}

	/**
	 * <p>
	 * Returns the HTTP header object of this message.
	 * </p>
	 * 
	 * @return the HTTP header object of this message.
	 */
	public HTTPMessageHeader getHeader() {
		return this.header;
	}

	/**
	 * <p>
	 * Returns this message.
	 * </p>
	 * 
	 * @return this message.
	 */
	public byte[] getRawMessage() {
		byte body[] = this.getByteStream().toByteArray();
		byte head[] = this.header.getRawHeader();
		int fullLength = head.length + body.length;
		byte message[] = new byte[fullLength];
		System.arraycopy(head, 0, message, 0, head.length);
		System.arraycopy(body, 0, message, head.length, body.length);
		return message;
	}

	/**
	 * <p>
	 * Returns this body of this message.
	 * </p>
	 * 
	 * @return the body of this message.
	 */
	public byte[] getBody() {
		return this.getByteStream().toByteArray();
	}

	/**
	 * <p>
	 * Sets this body of this message.
	 * </p>
	 * 
	 * @param body. The body to set.
	 */
	public void setBody(byte[] body) {
		this._bodyStream = new ByteArrayOutputStream();
		try {
			this._bodyStream.write(body);
			this._bodyStream.flush();
		} catch (IOException e) {
			Logger.getLogger().warnTrace(e);
		}
	}
	
	/**
	 * Returns whether the "Connection" header has the value "Keep-Alive".
	 */
	public boolean isKeepAlive(){
		boolean isKeepAlive = false;
		String connection = this.header.getValue("Connection");
		if (connection != null) {
			isKeepAlive = connection.equalsIgnoreCase("Keep-Alive");
		}
		return isKeepAlive;
	}

	public int getContentLength() throws IOException {
		final String NL_CONTENT_LENGTH = "content-length";
		int ret = -1;
		String length = this.header.getValue(NL_CONTENT_LENGTH);
		if (length != null) {
			try {
				ret = Integer.parseInt(length);
			} catch (NumberFormatException nfe) {
				Logger.getLogger().warnTrace(nfe);
			}
		}
		return ret;
	}
	
	public boolean isChunked() {
		final String NL_ENCODING = "transfer-encoding";
		final String NL_CHUNKED = "chunked";
		
		String transfer = this.header.getValue(NL_ENCODING);
		if (transfer != null && transfer.equalsIgnoreCase(NL_CHUNKED)) {
			return true;
		}
		return false;
	}

	public boolean isHTTP11() {
		final String NL_11 = "1.1";	
		return this.header.getVersion().equals(NL_11);
	}
	
	public boolean isHTTP10() {
		final String NL_10 = "1.0";	
		return this.header.getVersion().equals(NL_10);
	}
	
	public abstract boolean isRequest();
	
	public abstract boolean isResponse();
}
