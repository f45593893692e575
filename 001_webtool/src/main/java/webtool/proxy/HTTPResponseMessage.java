/*
 * Reads the status line and the connection headers of a response. It tells callers the status
 * code, whether a body follows, whether the connection ends after this message, and the keep-alive
 * timeout. isClosing is true if any of three checks holds: an explicit Close, HTTP/1.0 without
 * Keep-Alive, or a body that has neither a length nor chunking.
 */
package webtool.proxy;

import com.ellelia.util.StringUtil;

/**
 * <p>
 * This class represents an HTTP response message.
 * </p>
 */
public class HTTPResponseMessage extends HTTPMessage {
	
	public HTTPResponseMessage(byte[] response) {
		super(response);
	}
	
	/**
	 * Returns the HTTP response code e.g. 200
	 * @return the response code of this message, or -1
	 * if it could not be parsed
	 */
	public int getResponseCode() {
		
		int responseCode = -1;
		
		String action = this.header.getValue(0);		
		if (action != null) {
			
			// The code is the text between the first and second spaces, or the rest of the line if
			// there is no second space. "HTTP/1.1 404 Not Found" gives 404, and a line with no
			// space gives -1.
			int start = action.indexOf(" ");
			
			if (start > -1) {
				
				int end = action.indexOf(" ", start + 1);
				
				String response = null;
				
				if (end > -1) {
					response = action.substring(start, end);
				} else {
					response = action.substring(start);
				}
				response = response.trim();
				
				try {
					responseCode = Integer.parseInt(response);
				} catch (NumberFormatException e) {
					Logger.getLogger().warnTrace(e);
				}
			}						
		}			
		
		return responseCode;
	}
	
	public boolean isResponseWithoutBody() {
		int code = getResponseCode();
		// Only 304 and 204 count as bodiless. Any other code, including -1, is treated as carrying
		// a body.
		if (code == 304 || code == 204) {
			return true;
		}
		return false;
	}
	
	public boolean isExplicitlyClosing() {
		return StringUtil.equalsIgnoreCase("Close", 
				this.header.getValue("Connection"));		
	}
	
	public boolean isClosing() {
		String conn = this.header.getValue("Connection");
		if (isExplicitlyClosing()
				|| is10Closing(conn)
				|| isClosingNoLength()) {
			return true;
		}
		return false;
	}
	
	/**
	 * This covers a body that ends only when the connection closes. For example, a 200 with no
	 * Content-Length and no chunking gives true.
	 */
	private boolean isClosingNoLength() {
		boolean ret = true;
		final String NL_CONTENT_LENGTH = "Content-Length";
	
		ret = (this.header.getValue(NL_CONTENT_LENGTH) == null);
		ret &=  !this.isChunked();			
		ret &= !isResponseWithoutBody();
		return ret;
	}

	private boolean is10Closing(String conn) {
		// conn may be null here. The comparison ignores case, so "keep-alive" also keeps an
		// HTTP/1.0 response open.
		if (isHTTP10() && !StringUtil.equalsIgnoreCase(conn, "Keep-Alive")) {
			return true;
		} 
		return false;
	}

	public long getTimeout() {
		final String NL_TIMEOUT = "timeout=";
		long timeout = -1;
		String keepAlive = this.header.getValue("Keep-Alive");
		if (keepAlive != null) {
			// The value runs from after "timeout=" up to the next comma and is read as seconds.
			// "timeout=5, max=100" gives 5000 ms, and a missing header or parameter gives -1.
			int start = StringUtil.indexOfIgnoreCase(keepAlive, NL_TIMEOUT);
			if (start != -1) {
				int end = keepAlive.indexOf(",", start);
				String time = "-1";
				if (end != -1) {
					time = keepAlive.substring(start + NL_TIMEOUT.length(), end);
				} else {
					time = keepAlive.substring(start + NL_TIMEOUT.length());
				}
				long timeInSeconds = -1;
				try {
					timeInSeconds = Long.parseLong(time);
				} catch (NumberFormatException nfe) {
					Logger.getLogger().warnTrace(nfe);
				}
				
				// convert to milliseconds
				timeout = timeInSeconds * 1000;
			}
		}
		return timeout;
	}

	@Override
	public boolean isRequest() {
		return false;
	}
	
	@Override
	public boolean isResponse() {
		return true;
	}

}
