package com.ellelia.ws.wsdl;

/**
 * A problem found in a WSDL: where (the WSDL's URL and line), what, more detail, and of which
 * kind (see {@link #getCannotBeParsed()} and {@link #getNonWsdlDocument()}).
 */
public class WsdlError {

  /** An ordinary problem in a WSDL that could be read. */
  public static final int TYPE_GENERAL = 0;
  /** The document looks like a WSDL but cannot be parsed. */
  public static final int TYPE_CANNOT_BE_PARSED = 1;
  /** The document is not a WSDL (or could not be fetched at all). */
  public static final int TYPE_NON_WSDL_DOCUMENT = 2;

  private static final String NL_SEPARATOR = ": "; //$NON-NLS-1$
  private static final String NL_LINE = ", line "; //$NON-NLS-1$

  private String location;
  private String errorMessage;
  private String detail;
  private String context;
  private int line = -1; // -1 means line not available
  private int type = TYPE_GENERAL;

  public WsdlError(String location, String errorMessage) {
    this(location, errorMessage, -1, null);
  }

  public WsdlError(String location, String errorMessage, int lineNumber) {
    this(location, errorMessage, lineNumber, null);
  }

  public WsdlError(String location, String errorMessage, int lineNumber, String detail) {
    this.location = location;
    this.errorMessage = errorMessage;
    this.line = lineNumber;
    this.detail = detail;
  }

  /**
   * @param type one of the TYPE_ constants
   */
  public WsdlError(String location, String errorMessage, String detail, int type) {
    this(location, errorMessage, -1, detail);
    this.type = type;
  }

  /**
   * @return the type of an error for a document that cannot be parsed
   */
  public static int getCannotBeParsed() {
    return TYPE_CANNOT_BE_PARSED;
  }

  /**
   * @return the type of an error for a document that is not a WSDL
   */
  public static int getNonWsdlDocument() {
    return TYPE_NON_WSDL_DOCUMENT;
  }

  public int getType() {
    return type;
  }

  public String getMessage() {
    return errorMessage;
  }

  public String getLocation() {
    return location;
  }

  public String getDetail() {
    return detail;
  }

  public int getLineNumber() {
    return line;
  }

  /**
   * The location (with the line when known), the message and the detail.
   */
  public String getCompleteDescription() {
    StringBuilder sb = new StringBuilder();
    sb.append(location);
    if (line >= 0) {
      sb.append(NL_LINE).append(line);
    }
    sb.append(NL_SEPARATOR);
    sb.append(errorMessage);
    if (detail != null && detail.length() > 0) {
      sb.append(' ').append(detail);
    }
    return sb.toString();
  }

  public String getContext() {
    return context;
  }

  public void setContext(String wsdlContext) {
    context = wsdlContext;
  }

  public String toString() {
    return getMessage();
  }
}
