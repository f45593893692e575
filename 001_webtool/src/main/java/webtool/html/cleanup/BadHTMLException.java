package webtool.html.cleanup;

/**
 * Thrown when HTML is too broken to be cleaned up or built into a document.
 */
public class BadHTMLException extends Exception
{
  private static final long serialVersionUID = 1L;

  public BadHTMLException(String message)
  {
    super(message);
  }

  public BadHTMLException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
