package com.ellelia.textparser;

/**
 * Thrown when a text does not have the form its parser expects.
 */
public class TextParserException extends Exception {

  private static final long serialVersionUID = 1L;

  public TextParserException(String message) {
    super(message);
  }
}
