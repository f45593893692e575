package com.ellelia.util;

/**
 * Thrown when an object cannot be copied (see {@link CopyUtil}).
 */
public class CopyFailedException extends Exception {

  private static final long serialVersionUID = 1L;

  public CopyFailedException(String message) {
    super(message);
  }

  public CopyFailedException(Throwable cause) {
    super(cause);
  }
}
