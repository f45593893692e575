package webtool.browsercontroller;

import com.ellelia.net.CustomURLConnection;
import com.ellelia.net.OpenedURLConnection;
import com.ellelia.net.URLUtil;

import java.net.MalformedURLException;
import java.net.URL;

import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;

/**
 * This class is used to wrap information about a single response, sent to
 * listeners as an event. It is a data encapsulation convenience.
 */
public class ResponseData {
	/**
	 * The literal text "null" as post data is treated the same as no post data.
	 */
	private static final String NL_NULL_POST_DATA = "null";	
	private String url;
	private String username;
	private String password;
	private String postData;
	private String requestHeaders;
	private String responseHeaders;
	/**
	 * Package-private. The array is stored and returned without copying, so changes by any holder
	 * are seen by all.
	 */
	byte[] content;
	private boolean isAsynchronous;
	
	/**
	 * Creates a new instance with the given url, postData, headers, and content
	 * as well as the authentication details.
	 * @param url the url associated with this response.
	 * @param username the basic authentication username used for this request.
	 * @param password the basic authentication password used for this request.
	 * 
	 * @param postData the post data associated with this response. This should be null
	 * if no post data was used with the request.
	 * @param requestHeaders the request headers associated with this response.
	 * @param responseHeader the response headers.
	 * @param content the content.
	 */
	public ResponseData(String url, String username, String password, String postData, String requestHeaders, String responseHeader, byte[] content) {
		this(url, username, password, postData, requestHeaders, responseHeader, content, false);
	}
	
	/**
	 * Stores the given values, except that post data of null or "null" is normalized to null.
	 */
	public ResponseData(String url, String username, String password, String postData, String requestHeaders, String responseHeader, byte[] content, boolean isAsynchronous) {
		this.url = url;
		this.username = username;
		this.password = password;
		this.postData = (postData == null || postData.equals(NL_NULL_POST_DATA)) ? null : postData;
		this.requestHeaders = requestHeaders;
		this.responseHeaders = responseHeader;
		this.content = content;
		this.isAsynchronous = isAsynchronous;
	}
	
	/**
	 * Returns the url associated with this data.
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * Returns the content associated with this data.
	 */
	public byte[] getContent() {
		return content;
	}
	
	/**
	 * Gets the basic authentication password used for this request/response.
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * Returns the post data associated with this data object, or null if there
	 * is none.
	 */
	public String getPostData() {
		return postData;
	}

	/**
	 * Returns the request headers used for this request.
	 */
	public String getRequestHeaders() {
		return requestHeaders;
	}
	
	/**
	 * Returns the response headers associated with this response.
	 */
	public String getResponseHeaders() {
		return responseHeaders;
	}
	
	/**
	 * Gets the basic authentication username used for this request/response.
	 */
	public String getUsername() {
		return username;
	}
	
	public boolean getIsAsynchronous() {
		return isAsynchronous;
	}
	
	/**
	 * Returns the HTTP response code for this response. For example, 200, 302, or 404. 
	 * @return the HTTP response code being requested.
	 */
	public int getResponseCode() {
		// -1 when the URL is malformed. A connection is rebuilt from the stored headers on every
		// call; nothing is cached.
		int respCode = -1;
		OpenedURLConnection conn = getConnection();
		if (conn != null) {
			respCode = conn.getResponseCode();
		}
		return respCode;
	}
	
	/**
	 * Returns the MIME type for this response.
	 */
	public MIMEType getMIMEType() {
		MIMEType type = null;
		OpenedURLConnection conn = getConnection();
		if (conn != null) {
			MIMEManager manager = MIMEManager.getDefault();
			type = manager.getType(conn);
		}
		return type;
	}
	
	/**
	 * Returns the length of the content for this response.
	 */
	public int getContentLength() {
		// 0 when the URL is malformed. Otherwise this is whatever the connection derives from the
		// response headers.
		int len = 0;
		OpenedURLConnection conn = getConnection();
		if (conn != null) {
			len = conn.getContentLength();
		}
		return len;
	}
	
	/**
	 * Gets the value of the specified request header.
	 * @param name the name of the header
	 * @return the value of the named header, or null if there is no such header in
	 * the request.
	 */
	public String getRequestHeader(String name) {
		// Parsed straight from the stored request text without a URL, so it works even when
		// getConnection would return null.
		return CustomURLConnection.getHeaderField(name, requestHeaders);
	}
	
	/**
	 * Gets the value of the specified response header.
	 * @param name the name of the header
	 * @return the value of the named header, or null if there is no such header in
	 * the response.
	 */
	public String getResponseHeader(String name) {
		String header = null;
		OpenedURLConnection conn = getConnection();
		if (conn != null) {
			header = conn.getHeaderField(name);
		}
		return header;
	} 
	
	/**
	 * Gets the HTTP method of the associated request
	 * @return POST|GET|HEAD|PUT|DELETE|TRACE|OPTIONS|CONNECT
	 */
	public String getHTTPMethod() {
		String method;
		if (requestHeaders != null) {
			// The method is the text before the first space. For "POST /x HTTP/1.1" idx is 4,
			// giving "POST".
			int idx = requestHeaders.indexOf(' ');
			if (idx >= 0 && idx <= requestHeaders.length()) {
				method = requestHeaders.substring(0, idx);
			} else {
				method = null;
				Logger.getLogger().warn("Unable to get HTTP method: "+requestHeaders);
			}
		} else {
			method = null;
			Logger.getLogger().warn("Unable to get HTTP method because requestHeaders was not defined");
		}
		return method;
	}
	
	/**
	 * Returns the response headers and content encoded together as a string.
	 */
	public String getResponseText() {
		return URLUtil.getEncodedString(this.responseHeaders,this.content);
	}
	
	/**
	 * Returns true if the response uses the HTTP 1.1 protocol. Returns false otherwise.
	 */
	public boolean isHttp11() {
		final String NL_HTTP = "HTTP/"; //$NON-NLS-1$
		// For "HTTP/1.1 200 OK": index 0, start 5, end 8, giving "1.1". Fewer than three
		// characters after "HTTP/" throws StringIndexOutOfBoundsException.
		int index = responseHeaders.indexOf(NL_HTTP);
		final int VERSION_LEN = 3;
		int start = index+NL_HTTP.length();
		int end = start+VERSION_LEN;
		String version = responseHeaders.substring(start,end);
		return version.equals("1.1"); //$NON-NLS-1$
	}


	/**
	 * Builds a connection over the stored response headers.
	 *
	 * @return an OpenedURLConnection version of this ResponseData, or null if
	 * the URL is malformed.
	 */
	private OpenedURLConnection getConnection() {
		try {
			// Returning null on a malformed URL makes the getters fall back to -1, 0 or null.
			return new OpenedURLConnection(new URL(url),null,responseHeaders);
		} catch (MalformedURLException e) {
			Logger.getLogger().warnTrace(e);
			return null;
		}
	}

	/**
	 * Returns whether or not the response data contains any content.
	 *
	 * @return true if the response contains no content or false otherwise.
	 */
	public boolean isContentEmpty() {
		// A null array and a zero-length array both count as empty.
		if (content == null || content.length == 0) {
			return true;
		} else {
			return false;
		}
	}
}
