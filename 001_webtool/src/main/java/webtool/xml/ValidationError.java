package webtool.xml;

import webtool.app.WebtoolConstants;
import webtool.site.WebItemReference;
import webtool.xml.signature.SignatureError;

/**
 * An XML validation problem (not well-formed, not valid against its DTD or schema) tied to a web
 * item and a line. It is a SignatureError in all but its label: both are XML errors with a message.
 */
public class ValidationError extends SignatureError
{
  private static final String STR_XML_VALIDATION_ERRORS = WebtoolConstants.get("xml.validation.errors");

  /** Constructor for Serializable design pattern, do not use */
  public ValidationError()
  {
  }

  public ValidationError(WebItemReference ref, int line, String message)
  {
    super(ref, line, message);
  }

  public String getLabel()
  {
    return STR_XML_VALIDATION_ERRORS;
  }
}
