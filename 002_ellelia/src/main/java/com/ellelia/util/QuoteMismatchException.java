package com.ellelia.util;

/**
 * Thrown when a string has an opening quote without the matching closing quote.
 */
public class QuoteMismatchException extends Exception {

  private static final long serialVersionUID = 1L;

  public QuoteMismatchException(String string) {
    super(string);
  }
}
