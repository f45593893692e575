package com.ellelia.simulator.component.archive;

/**
 * Thrown when a component archive cannot be read, processed or deployed.
 */
public class ComponentArchiveException extends Exception {

  private static final long serialVersionUID = 1L;

  public ComponentArchiveException(String message) {
    super(message);
  }

  public ComponentArchiveException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  public ComponentArchiveException(String message, Throwable cause) {
    super(message, cause);
  }
}
