package webtool.messaging;

import com.ellelia.net.URLUtil;
import com.ellelia.util.StringUtil;

import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * Utility class to construct HTTP header parts.
 * 
 *
 */
public class HTTPTransportHeaderConstructor {
	private static final String NL_HTTP_1 = " HTTP/1."; //$NON-NLS-1$
	private static final String NL_1 = "1"; //$NON-NLS-1$
	private static final String NL_0 = "0"; //$NON-NLS-1$
	
	public static final String NL_HEADER_HOST = "Host"; //$NON-NLS-1$
	public static final String NL_HEADER_CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
	public static final String NL_HEADER_CONTENT_LENGTH = "Content-Length"; //$NON-NLS-1$
	public static final String NL_CONNECTION_COLON = "Connection:"; //$NON-NLS-1$
	public static final String NL_KEEP_ALIVE = "Keep-Alive"; //$NON-NLS-1$
	private static final String NL_CLOSE = "close"; //$NON-NLS-1$
	public static final String NL_HEADER_CONTENT_LOCATION = "Content-Location"; //$NON-NLS-1$
	private static final String NL_TRANSFER_ENCODING = "transfer-encoding"; //$NON-NLS-1$
	private static final String NL_CONNECTION = "connection"; //$NON-NLS-1$
	private static final String NL_PROXY_CONNECTION = "proxy-connection"; //$NON-NLS-1$
	
	/**
	 * This flag is public, static and mutable, so setting it changes the request line of every
	 * later request in the process.
	 */
	public static boolean alwaysUseRelativePath = false;

	/**
	 * Constructs the first line for the header. This line contains the HTTP
	 * method (e.g. GET, POST) as well as the file and HTTP version.
	 * 
	 * @param tmpURL the URL of the site we're transferring to.
	 * @param use1_1 HTTP 1.1 is used if true, 1.0 if false.
	 * @return A String of the first header (including the trailing
	 *         separator/carriage return).
	 */
	public static String constructFirstLine(URL tmpURL, boolean use1_1,
			HTTPTransportHeaderProvider provider) {

		StringBuilder firstLine = new StringBuilder();
		firstLine.append(provider.getHTTPMethod()).append(" ");

		String u;
		if (HTTPTransportProxyUtil.shouldUseProxy(tmpURL.getHost()) && !alwaysUseRelativePath)
			u = tmpURL.toExternalForm();
		else
			u = tmpURL.getFile();

		StringBuilder url = new StringBuilder(u);
		String urlParameters = provider.getURLParametersToString();
		if (urlParameters != null && urlParameters.length() > 0) {
			// Parameters are joined with "?" or "&" as needed: "/a" with "x=1" gives "/a?x=1",
			// "/a?b=2" gives "/a?b=2&x=1", and "/a?" gives "/a?x=1".
			if (url.toString().indexOf("?") == -1)
				url.append("?");
			if (!StringUtil.endsWith(url.toString(), "?"))
				url.append("&");
			url.append(urlParameters);
		}

		String urlStr = url.toString();
		String encodedURL = URLUtil.toAsciiUrl(urlStr);
		String appendedURL = (StringUtil.equals(urlStr, "")) ? "/" : encodedURL;
		firstLine.append(appendedURL);
		// The line then reads, for example, "POST /a HTTP/1.1\r\n".
		firstLine.append(NL_HTTP_1).append(use1_1 ? NL_1 : NL_0).append("\r\n");

		return firstLine.toString();
	}
	
	/**
	 * Constructs the Host line for the header. This line contains the
	 * Host: and the hostname.
	 * 
	 * @param host String of the host.
	 * @param port The port number.
	 * @return A String including the Host and then host and supplanted with a CRLF , so it looks like 
	 * 	[Host: example.com] + [\r\n]
	 *    (but with the \r\n in ASCII, and without the [] around all the sections)
	 */
	public static String constructHostLine(String host, int port) {
		StringBuilder header = new StringBuilder();
		
		// Set the port.  Standard ports are not included in the header.
	 	String portNumber = (port != 80 && port != -1 && port != 443) ? ":" + port : "";

		header.append(NL_HEADER_HOST).append(": ") //$NON-NLS-1$
			.append(host + portNumber).append("\r\n");
		return header.toString();
	}
	
	/**
	 * Constructs the Content-Type line for the header. This is based on the message's
	 * content type.
	 * 
	 * The content-type will be omitted if provide.getContentType returns null or an empty string.
	 * 
	 * @param provider the HTTPTransportHeaderProvider.
	 * @return A String including the Content-Type and then user set content-type supplanted with a CRLF , so it looks like 
	 * 	[Content-Type: text/xml; charset=UTF-8] + [\r\n]
	 *    (but with the \r\n in ASCII, and without the [] around all the sections)
	 */
	public static String constructContentTypeLine(HTTPTransportHeaderProvider provider) {
		StringBuilder header = new StringBuilder();
		
		String contentType = provider.getContentType();
		if (StringUtil.hasContent(contentType)) {
			header.append(NL_HEADER_CONTENT_TYPE).append(": ") //$NON-NLS-1$
				.append(contentType).append("\r\n");
		}
		return header.toString();
	}
	
	/**
	 * Constructs the Content-Length line for the header. This is based on the message's length.
	 * 
	 * @return A String including the Content-Length and then user set content length.
	 */
	public static String constructContentLengthLine(HTTPTransportHeaderProvider provider, boolean isMultipart) throws Exception {
		StringBuilder header = new StringBuilder();
		long contentLength = provider.getContentLength();
		// All three conditions must hold. A length of 1000 is then written as 998.
		if (provider.removeMIMECRLF() && isMultipart && provider.sendingSwA()) {
			contentLength = (contentLength - 2); 
		}
		header.append(NL_HEADER_CONTENT_LENGTH).append(": ") //$NON-NLS-1$
			.append(contentLength).append("\r\n");
		return header.toString();
	}
	
	/**
	 * We need to know if user want to keep alive or to close connection.
	 * If the user doesn't have a [Connection:] header listed, then we'll set it
	 * Based on the HTTP version number, the logic is:
	 * <li>HTTP1.1 and [Connection: close] => close after the soap call
	 * <li>HTTP1.1 and not specified otherwise => keep alive.
	 * <li>HTTP1.0 and [Connection: keep-alive] => keep alive
	 * <li>HTTP1.0 and not specified otherwise => close after the soap call
	 */
	public static String constructConnectionLine(boolean use1_1, boolean keepAlive) {
		String ret = "";
		// A line is only written when keepAlive differs from the version's default: 1.0 with
		// keep-alive, or 1.1 without it. The other two combinations give an empty string.
		if (!use1_1 && keepAlive)
			ret = "Connection: Keep-Alive\r\n";
		else if (use1_1 && !keepAlive)
			ret = "Connection: close\r\n";
		return ret;
	}
	
	/**
	 * Constructs the SOAPAction line for the header. This is based if the SOAP action property is set by a user.
	 * 
	 * @return A String including the SOAPAction and then user set SOAPAction supplanted with a CRLF , so it looks like 
	 * 	[SOAPAction: "custom/soap/action"] + [\r\n]
	 *    (but with the \r\n in ASCII, and without the [] around all the sections)
	 */
	public static String constructSOAPActionLine(HTTPTransportHeaderProvider provider) {
		StringBuilder header = new StringBuilder();
		String soapAction = provider.getSOAPAction();
		// An empty action still produces the line with an empty quoted value. Only null omits it.
		if (soapAction != null) {
			header.append("SOAPAction").append(": \"") //$NON-NLS-1$
				.append(soapAction).append("\"").append("\r\n"); //$NON-NLS-1$
		}			
		return header.toString();
	}
	
	/**
	 * Get the content location of the headers.
	 * 
	 * @return String containing the content location or null if none can
	 *         be found.
	 */
	public static String getContentLocation(Hashtable<String, String> headers) {
		// Lookups expect the table to be keyed by lower-cased header names. Found values are
		// trimmed, and a missing header gives null.
		String contentLocation = headers.get(NL_HEADER_CONTENT_LOCATION.toLowerCase());
		contentLocation = contentLocation == null ? null : contentLocation.trim();
		return contentLocation;
	}
	
	/**
	 * Get the content-length string of the headers. Basically, this returns the value in the
	 * [Content-Length] header, which represents the size [in bytes] of the entire return
	 * message. It can be used to pre-allocate essential memory before reading the entire 
	 * message.
	 * 
	 * @param headers the returned headers from a HTTP response
	 * @return String containing the content length set in the headers, or null if none can
	 *         be found.
	 */
	public static String getContentLength(Hashtable<String, String> headers) {
		String contentLength = headers.get(NL_HEADER_CONTENT_LENGTH.toLowerCase());
		contentLength = contentLength == null ? null : contentLength.trim();
		return contentLength;
	}

	/**
	 * Get the content-type string of the headers. Basically, this returns the value in the
	 * [Content-Type] header, that represents to the conetnt typre for the entire return
	 * message, which is useful to know the return SOAP version and/or content type in general
	 * of the reply.
	 * 
	 * @param headers the returned headers from a HTTP response
	 * @return String containing the content type set in the headers, or null if none can
	 *         be found.
	 */
	public static String getContentType(Hashtable<String, String> headers) {
		String contentType = headers.get(NL_HEADER_CONTENT_TYPE.toLowerCase());
		contentType = contentType == null ? null : contentType.trim();
		return contentType;
	}
	
    /**
     * Returns the transfer encoding with the name as entered in the map
     * or null if no transfer encoding found
     * @return
     */
    public static String getTransferEncoding(Hashtable<String, String> headers){
        // Unlike the three getters above, these return the stored value untrimmed.
        return headers.get(NL_TRANSFER_ENCODING);
    }
    
    /**
     * Returns connection header value
     * @return
     */
    public static String getConnection(Hashtable<String, String> headers){
        return headers.get(NL_CONNECTION);
    }
    
    /**
     * Returns proxy-connection header value
     * @return
     */
    public static String getProxyConnection(Hashtable<String, String> headers){
        return headers.get(NL_PROXY_CONNECTION);
    }
    
    /**
     * Entries are joined by CRLF with no trailing CRLF, in the map's iteration order. A null key
     * writes the value alone. For example {"A":["x","y"], "B":null} becomes "A: x, y\r\nB: null".
     * A null map gives null.
     */
    public static String toString(Map<String, Object> headers) {
    	if (headers == null)
    		return null;
    	StringBuilder sb = new StringBuilder();
    	for (Map.Entry<String,Object> entry : headers.entrySet()) {
    		if (sb.length() > 0)
    			sb.append("\r\n");
    		if (entry.getKey() != null) {
    			sb.append(entry.getKey()).append(": ");
    		}
    		if (entry.getValue() instanceof Collection) {
    			Collection<?> values = (Collection<?>) entry.getValue();
    			boolean first = true;
    			for (Object value : values) {
    				if (first)
    					first = false;
    				else
    					sb.append(", ");
    				sb.append(value);
    			}
    		} else if (entry.getValue() == null) {
    			sb.append("null");
    		} else {
    			sb.append(entry.getValue());
    		}
    	}
    	return sb.toString();
    }
}
