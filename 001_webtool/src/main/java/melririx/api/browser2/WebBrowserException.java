/*
 * Checked exception that carries only a message and no chained cause.
 */
package melririx.api.browser2;

public class WebBrowserException extends Exception {

	public WebBrowserException( String message ) {
		super( message );
	}
}
