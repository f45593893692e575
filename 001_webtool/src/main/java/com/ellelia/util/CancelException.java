package com.ellelia.util;

/**
 * Thrown when the user cancels an operation.
 */
public class CancelException extends Exception {

  private static final long serialVersionUID = 1L;

  public CancelException() {
    super();
  }

  public CancelException(String message) {
    super(message);
  }
}
