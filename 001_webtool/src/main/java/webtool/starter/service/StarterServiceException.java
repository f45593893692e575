package webtool.starter.service;

/**
 * Generic exception class for exceptions from the <code>StarterService</code> class.
 *
 */
public class StarterServiceException extends Exception {
  /**
   * With no argument the exception message is null.
   */
  public StarterServiceException() {
  }
  public StarterServiceException(String s) {
    super(s);
  }
}
