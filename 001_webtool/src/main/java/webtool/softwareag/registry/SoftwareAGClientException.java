package webtool.softwareag.registry;

/**
 * Thrown by the CentraSite registry client when the registry cannot be reached, refuses a request
 * or answers with a SOAP fault.
 */
public class SoftwareAGClientException extends Exception
{
  public SoftwareAGClientException( String message ) {

    super( message );
  }

  public SoftwareAGClientException( String message, Throwable cause ) {

    super( message, cause );
  }
}
