/*
 * Reads request facts from the parsed header: the method, address and protocol on the first line,
 * plus host, port, path and Basic credentials. getHost and getPort both split the value from
 * getRawHost, which falls back to the CONNECT target when there is no Host header.
 * getWellFormedRequest joins scheme, host, any non-default port and getFile into an absolute URL.
 * The reportErrorCode flag is only stored and returned for callers.
 */
package webtool.proxy;

import com.ellelia.util.Base64;

/**
 * This class represents an HTTP request message. 
 */
public class HTTPRequestMessage extends HTTPMessage {
	
	/**
	 * The leading space matches the gap before the protocol token, so in "GET /a HTTP/1.1" the
	 * match is at index 6.
	 */
	private final static String NL_HTTP = " HTTP";
	private final static String NL_HTTP_2 = "http";
	private final static String NL_HTTPS = "https";
	private final static String NL_HOST = "Host"; 
	
	private boolean reportErrorCode = false;


	protected HTTPRequestMessage(byte[] request) {
		super(request);	
	}


	/**
	 * Returns the host of this message.
	 * @return the hostname of this message.
	 */
	public String getHost() {
		// The raw value can be "host:port", so the part from the first colon on is cut off. For
		// example, "h:8080" gives "h".
		String host = getRawHost();
			
		// Check to see if there is a port definition
		int index = host.indexOf(':');
		if (index != -1) {						
			host = host.substring(0, index);
		}
		return host;
	}

	public void setHost(String host) {
		this.header.setValue(NL_HOST, host);
	}
	
	public String getRequestAddress() {
		String address = "";
		String head = this.header.getValue(0);
		if (head != null) {
			// The address lies between the first space and " HTTP". For "GET /a HTTP/1.1" that is
			// start 3 and end 6, giving " /a" and "/a" after trim. Any other layout gives "".
			int start = head.indexOf(' ');
			int end = head.indexOf(NL_HTTP);
			if (start >= 0 && end > start) {
				address = head.substring(start, end).trim();
			}
		} else {
			address = "";
		}
		return address;
	}

	public void setRequestAddress(String address) {
		String head = this.header.getValue(0);
		if (head != null) {
			int start = head.indexOf(' ');
			int end = head.indexOf(NL_HTTP);
			if (start >= 0 && end > start) {
				String action = head.substring(0, start).trim();	
				String protocol = head.substring(end).trim();
				
				String newHead = action + " " + address + " " + protocol;
				this.header.setValue(0, "", newHead);
			} else {
				Logger.getLogger().warn("Head cannot be parsed: " + head);
			}
		} else {
			Logger.getLogger().warn("head does not exist");
		}
	}

	public boolean isSSLConnectRequest() {
		final String NL_CONNECT = "CONNECT";
		String action = this.header.getValue(0);
		boolean isRequest = (action != null);
		if (isRequest) {
			isRequest = action.startsWith(NL_CONNECT);
		}
		return isRequest;
	}

	/**
	 * This method returns "" rather than null when nothing is found, so the indexOf calls in
	 * getHost and getPort do not need a null check.
	 */
	private String getRawHost() {
		String host = this.header.getValue(NL_HOST);
		if (host == null) {
			// might be a SSL conect request
			if (isSSLConnectRequest()) {				
				// connect <hostname>
				host = getRequestAddress();
			} else {
				final String NL_NO_HOST = "No host defined!"; 
				Logger.getLogger().warn(NL_NO_HOST);
				host = "";
			}
		}
		return host;
	}

	public int getPort(boolean guess) {
		int port = -1;
		String host = getRawHost();
		// The port is the text after the first colon, so "h:8080" gives 8080. A value that is not
		// a number is logged and leaves -1.
		int index = host.indexOf(':');
		if (index != -1) {					
			String portStr = host.substring(index + 1);
			try {
				port = Integer.parseInt(portStr);
			} catch (NumberFormatException nfe) {
				Logger.getLogger().warnTrace(nfe);
			}
		}
		// guess only fills a missing port: 443 for CONNECT, otherwise 80.
		if (port == -1 && guess) {
			if (isSSLConnectRequest()) {
				port = 443;
			} else {
				port = 80;
			}			
		}
		return port;
	}
	
	public String getBasicAuthUsername() {
		String auth = getBasicAuthDecoded();
		String username = null;
		if (auth != null) {
			int index = auth.indexOf(':');
			if (index >= 0) {
				username = auth.substring(0, index);
			}
		}
		return username;
	}
	
	public String getBasicAuthPassword() {
		String auth = getBasicAuthDecoded();
		String password = null;
		if (auth != null) {
			int index = auth.indexOf(':');
			int startIndex = index + 1;
			// A credential such as "u:" gives null here, because startIndex must be inside the
			// string, while getBasicAuthUsername still returns "u".
			if (index >= 0 && startIndex < auth.length()) {
				password = auth.substring(startIndex);
			}
		}
		return password;
	}
	
	private String getBasicAuthDecoded() {
		// Proxy-Authorization is only read when Authorization is absent. The value must start with
		// "Basic" and contain a space, and the text after the space is Base64-decoded with the
		// platform charset.
		String auth = header.getValue("Authorization");
		if (auth == null) {
			auth = header.getValue("Proxy-Authorization");
		}
		if (auth != null) {
			final String NL_BASIC = "Basic";
			if (auth.startsWith(NL_BASIC)) {
				int index = auth.indexOf(' ');
				if (index != -1) {
					auth = auth.substring(index + 1);
					byte[] data = Base64.decode(auth);
					return new String(data);
				}
			}
		}
		return null;
	}	
	
	/**
	 * Format this message to form a fully well-formed HTTP
	 * request. If the message is a SSL CONNECT request, this 
	 * method will still return the ssl URL.
	 */
	public String getWellFormedRequest(boolean isSSL) {
		// A CONNECT request always gets the https scheme.
		isSSL |= isSSLConnectRequest();
		String prefix = isSSL ? NL_HTTPS : NL_HTTP_2;
		int port = getPort(true);
		String portStr = "";
		if (port != 80 && port != 443) {
			portStr = ":" + Integer.toString(port);
		}
		String url = prefix + "://" + getHost() + portStr + getFile();
		return url;
	}
	
	@Override
	public boolean isRequest() {
		return true;
	}
	
	@Override
	public boolean isResponse() {
		return false;
	}

	/**
	 * Returns the HTTP method used in this request
	 * e.g. "GET" or "POST"
	 * @return the method of this request
	 */
	public String getMethod() {		
		String method = null;
		String head = this.header.getValue(0);
		if (head != null) {
			int idx = head.indexOf(' ');
			if (idx > -1) {
				method = head.substring(0, idx).trim();
			}
		}
		// Returns "" instead of null when the first line has no space.
		if (method == null) {
			method = "";
		}
		return method;
	}

	/**
	 * Returns the requested file of this HTTP message
	 * @return the requested file of this HTTP message
	 */
	public String getFile() {
		String address = getRequestAddress();
		String addressTemp = address;
		int query = addressTemp.indexOf('?');
		if (query != -1) {
			addressTemp = addressTemp.substring(0, query);
		}
		String host = getHost();
		int start = addressTemp.indexOf(host);
		if (start != -1) {
			address = address.substring(start + host.length());
		}
		String port = Integer.toString(getPort(true));
		String prefix = ":" + port;
		if (address.startsWith(prefix)) {
			address = address.substring(prefix.length());
		}
		return address;
	}
	
	public void setBasicAuthentication(String username, 
			String password) {
		// An existing Authorization header is kept, and only a missing one is added.
		if (this.getHeader().getValue("Authorization") == null) {
			this.getHeader().setValue("Authorization", 
				"Basic " + Base64.encode(username + ":" + password));
		}
	}


	public boolean isReportErrorCode() {
		return reportErrorCode;
	}


	public void setReportErrorCode(boolean reportErrorCode) {
		this.reportErrorCode = reportErrorCode;
	}
}
