package com.ellelia.reporting.grt;

/**
 * Thrown by {@link GrtLogger#testConnection(boolean)} when the report server
 * cannot be reached.
 */
public class GrtConnectionTesterException extends Exception {

  private static final long serialVersionUID = 1L;

  public GrtConnectionTesterException(String message) {
    super(message);
  }

  public GrtConnectionTesterException(String message, Throwable cause) {
    super(message, cause);
  }
}
