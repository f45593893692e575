/*
 * Turns raw header bytes into a request or a response object by looking only at the first line. A
 * first line that starts with "HTTP" is a status line and gives a response; any other first line
 * gives a request. createConnectRequest builds CONNECT text and sends it through the same path.
 */
package webtool.proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class HTTPMessageFactory {

	public static HTTPMessage getHTTPMessage(byte[] data) {
					
		if (isRequest(data)) {
			return new HTTPRequestMessage(data);
		} else {
			return new HTTPResponseMessage(data);
		}
	}
	
	public static HTTPRequestMessage createConnectRequest(String host, int port) {
		StringBuilder builder = new StringBuilder();
		builder.append("CONNECT ");
		builder.append(host);
		// A port of zero or less leaves out ":port", so ("host", 443) gives "CONNECT host:443
		// HTTP/1.0" and ("host", 0) gives "CONNECT host HTTP/1.0".
		if (port > 0) {
			builder.append(":");
			builder.append(port);
		}
		builder.append(" HTTP/1.0\r\n");
		builder.append("Host: ").append(host).append("\r\n");
		builder.append("Content-Length: 0\r\n\r\n");		
		String text = builder.toString();
		// The cast holds because the text starts with "CONNECT", not "HTTP", so getHTTPMessage
		// picks a request.
		return (HTTPRequestMessage)getHTTPMessage(text.getBytes());
	}
	

	/**
	 * The first line is trimmed before the test, so leading whitespace does not change the
	 * outcome.
	 */
	private static boolean isRequest(byte[] data) {
		String header = new String(data);
		BufferedReader reader = new BufferedReader(new StringReader(header));
		String line = "";
		try {
			line = reader.readLine().trim();
		} catch (IOException ioe) {
			Logger.getLogger().warnTrace(ioe);
		} finally {
			try {
				reader.close();
			} catch (IOException ioe) {
				Logger.getLogger().warnTrace(ioe);
			}
		}
		final String NL_HTTP = "HTTP";
		return !line.startsWith(NL_HTTP);
	}
}
