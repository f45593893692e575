package com.ellelia.ws.wadl;

/**
 * An error occurred while checking the WADL
 */
public class WADLError {

  /**
   * Placed between the location and the message, e.g. "res1: bad value". Errors with an empty
   * location read ": bad value".
   */
  private static final String NL_SEPARATOR = ": ";

  private String location;
  private String errorMessage;
  private String detail;
  private String context;
  /**
   * The constructors without a line number pass -1.
   */
  private int line = -1; // -1 means line not available

  /**
   * Constructs a WADL error.
   *
   * @param location The location, e.g., a resource ID, where the error occurred.
   * @param errorMessage The error message for the error.
   */
  public WADLError(String location, String errorMessage) {
    // Carries no detail and no line number.
    this(location, errorMessage, null, -1);
  }

  /**
   * Constructs a WADL error at a specific line in the WADL file.
   *
   * @param location The location, e.g., a resource ID, where the error occurred.
   * @param errorMessage The error message for the error.
   * @param lineNumber The line in the WADL file where the error occurred.
   */
  public WADLError(String location, String errorMessage, int lineNumber) {
    this(location, errorMessage, null, lineNumber);
  }

  /**
   * Constructs a WADL error.
   *
   * @param location The location, e.g., a resource ID, where the error occurred.
   * @param errorMessage The error message for the error.
   * @param detail Additional detail for the error, may be <code>null</code>.
   * @param lineNumber The line in the WADL file where the error occurred.
   */
  public WADLError(String location, String errorMessage, String detail, int lineNumber) {
    this.location = location;
    this.errorMessage = errorMessage;
    this.detail = detail;
    this.line = lineNumber;
  }

  /**
   * @return The error message for this error.
   */
  public String getMessage() {
    return errorMessage;
  }

  /**
   * @return The location, e.g., a resource ID, where the error occurred.
   */
  public String getLocation() {
    return location;
  }
  
  /**
   * @return Additional detail for the error, may be <code>null</code>.
   */
  public String getDetail() {
    return detail;
  }
  
  /**
   * @return The line in the file the error occurred.
   */
  public int getLineNumber() {
    return line;
  }

  /**
   * @return A complete description of this error (location + error message).
   */
  public String getCompleteDescription() {
    StringBuilder sb = new StringBuilder();
    // A null location is appended as the text "null".
    sb.append(location);
    sb.append(NL_SEPARATOR);
    sb.append(errorMessage);
    return sb.toString();
  }
  
  /**
   * @return The context (a string of the WADL element containing the error) of the error, if known.
   */
  public String getContext() {
  	// Null until setContext is called. No constructor sets it.
  	return context;
  }
  
  /**
   * Sets the context for the error (the string of the WADL element containing the error). 
   * This can be an invalid XML string.
   * @param wadlContext
   */
  public void setContext(String wadlContext) {
  	context = wadlContext;
  }
  
  /**
   * @return Error message.
   */
  public String toString() {
    // Gives only the message, without the location, detail or line number.
    return getMessage();
  }
}
