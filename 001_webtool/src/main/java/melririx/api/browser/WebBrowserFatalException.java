package melririx.api.browser;

import webtool.browsercontroller.BrowserException;

/**
 * Thrown when the browser reports a fatal error.
 */
public class WebBrowserFatalException extends BrowserException {
  /**
   * Constructor
   * 
   * @param message the message
   */
  public WebBrowserFatalException(String message) {
    // Raised by throwPossibleError with the browser's error message. Being a subclass, it is also
    // caught by handlers for BrowserException.
    super(message);
  }
}
