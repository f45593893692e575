/*
 * Checked exception carrying only a message, thrown when page lookups find nothing.
 */
package melririx.common.httpunit;

public class WebElementNotFoundException extends Exception {
	public WebElementNotFoundException(String message){
		super(message);
	}
}
