/*
 * Checked exception built from a message or a cause, with optional detail text and URL; details
 * come from the two-string constructor or setDetails, and the URL only from setURL.
 */
package webtool.browsercontroller;

public class BrowserException extends Exception {

	// the URL that had a problem
    private String url;
	// extra detailed information about the error
	private String details;

	public BrowserException(String message) {
		super(message);
	}

	public BrowserException(Throwable cause) {
		super(cause);
	}

	public BrowserException(String message, String details) {
		super(message);
		this.details = details;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getURL() {
		return this.url;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
