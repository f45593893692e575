/*
 * Proxy event describing a failure, tagged with one of four error-type codes and optionally
 * carrying the exception that caused it. getPrettyErrorMessage turns the code into a localized
 * message.
 */
package webtool.proxy;

import webtool.app.WebtoolConstants;

public class ProxyErrorEvent extends ProxyEvent {
  public static final int ERROR_TYPE_AUTHENTICATION = 0; // Failed to authenticate
  public static final int ERROR_TYPE_HOST_NOT_FOUND = 1; // Unknown host
  public static final int ERROR_TYPE_CONNECT_REFUSED = 2; // Connection refused
  public static final int ERROR_TYPE_FAILED_LISTEN = 3; // Failed to listen to port for proxy
  private int errorType;
  private Throwable throwable;
  public ProxyErrorEvent(HTTPRequestMessage request, HTTPResponseMessage response, boolean isSSL,
    int errorType) {
    super(request, response, isSSL);
    this.errorType = errorType;
  } 
  /**
   * For failures with no HTTP exchange, such as a failed listen; getWellFormedRequest then returns
   * null.
   */
  public ProxyErrorEvent(Throwable throwable, boolean isSSL, int errorType) {
    this(null, null, isSSL, errorType);
    this.throwable = throwable;
  } 
  public int getErrorType() {
    return errorType;
  } 
  /**
   * Request-related types embed the request address in the message; the listen type embeds the
   * exception text instead. An unknown type is logged and returns null.
   */
  public String getPrettyErrorMessage() {
    String message = null;
    if (errorType == ERROR_TYPE_HOST_NOT_FOUND) {
      message = WebtoolConstants.get("unknown.host.compound", getWellFormedRequest());
    } else if (errorType == ERROR_TYPE_CONNECT_REFUSED) {
      message = WebtoolConstants.get("host.could.not.compound", getWellFormedRequest());
    } else if (errorType == ERROR_TYPE_AUTHENTICATION) {
      message = WebtoolConstants.get("failed.to.authenticate", getWellFormedRequest());
    } else if (errorType == ERROR_TYPE_FAILED_LISTEN) {
      // For a throwable with message "Address already in use", the argument becomes ": Address
      // already in use"; with no throwable it is just ".".
      message = WebtoolConstants.get("failed.to.listen.proxy.compound",
        (throwable == null) ? "." : (": " + throwable.getMessage()));
    } else {
      // Should not be the case.
      Logger.getLogger().warn("Unexpected error type: " + errorType);
    } 
    return message;
  } 
  public Throwable getThrowable() {
    return throwable;
  } 
}
