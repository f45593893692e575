package webtool.app;

/**
 * Constants of the SOAP client settings, shared by the classes that hold or show them.
 */
public interface SOAPConstantsInterface
{
}
