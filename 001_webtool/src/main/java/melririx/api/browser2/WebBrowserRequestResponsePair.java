/*
 * Read-only view over one captured ResponseData. It exposes the request URL, headers and body, and
 * the response headers and body.
 */
package melririx.api.browser2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import webtool.browsercontroller.ResponseData;

public class WebBrowserRequestResponsePair {
	
	private ResponseData data;
	
	/**
	 * Instances are made by capture code in this package, such as HttpTrafficCaptor.
	 */
	protected WebBrowserRequestResponsePair( ResponseData data ) {
		this.data = data;
	}
	
	public String getRequestURL() {
		return data.getUrl();
	}

	public String getRequestHeaders() {
		return data.getRequestHeaders();
	}

	public String getRequestBody() {
		return data.getPostData();
	}

	public String getResponseHeaders() {
		return data.getResponseHeaders();
	}
	
	public byte[] getResponseBody() {
		return data.getContent();
	}
	
	public InputStream getResponseBodyAsStream() {
		// A new stream over the content bytes is made on each call, so each stream can be read
		// from the start on its own.
		return new ByteArrayInputStream( data.getContent() );
	}
	
	public String getResponseBodyAsString() {
		return data.getResponseText();
	}
	
    /**
     * Returns only the URL, so a printed list of pairs reads as a list of URLs.
     */
    public String toString() {
        return getRequestURL();
    }
}
