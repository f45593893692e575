package webtool.xml.encryption;

/**
 * Exception for encryption and signature errors.
 */
public class WSSecurityException extends Exception
{
  /** Constructor. */
  public WSSecurityException(){ }

  /** Constructor. */
  public WSSecurityException( String message )
  {
    super(message);
  }
}
