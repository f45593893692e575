package com.ellelia.util;

/**
 * Carries a checked exception through code that may only throw unchecked ones; the catcher
 * unwraps it with {@link #getException()}.
 */
public class ExceptionWrapper extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final Exception _exception;

  public ExceptionWrapper(Exception e) {
    super(e == null ? null : e.getMessage(), e);
    _exception = e;
  }

  /**
   * @return the wrapped exception
   */
  public Exception getException() {
    return _exception;
  }
}
