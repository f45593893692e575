package com.ellelia.simulator;

/**
 * Thrown when a simulator instance (local or remote machine) cannot be
 * initialized, reached or controlled.
 */
public class InstanceException extends Exception {

  private static final long serialVersionUID = 1L;

  public InstanceException(String message) {
    super(message);
  }

  public InstanceException(String message, Throwable cause) {
    super(message, cause);
  }
}
