package com.ellelia.util;

/**
 * Thrown when a tokenizer is given delimiters it cannot use (for instance delimiters that
 * include a quote character).
 */
public class BadDelimitersException extends Exception {

  private static final long serialVersionUID = 1L;

  public BadDelimitersException(String delimiters) {
    super(delimiters);
  }
}
