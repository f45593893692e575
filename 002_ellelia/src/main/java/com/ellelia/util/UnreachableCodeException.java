package com.ellelia.util;

/**
 * Thrown from code that should never be reached, such as the default branch of a switch over
 * all known values.
 */
public class UnreachableCodeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public UnreachableCodeException() {
    super();
  }

  public UnreachableCodeException(String message) {
    super(message);
  }
}
