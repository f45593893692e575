package com.ellelia.regex;

/**
 * Thrown when a regular expression pattern cannot be compiled.
 */
public class BadRegExException extends Exception {

  private static final long serialVersionUID = 1L;

  public BadRegExException(String message) {
    super(message);
  }

  /**
   * @return a BadRegExException for the compile error <code>e</code> of an engine
   */
  public static BadRegExException create(Exception e) {
    BadRegExException ret = new BadRegExException(e.getMessage());
    ret.initCause(e);
    return ret;
  }
}
