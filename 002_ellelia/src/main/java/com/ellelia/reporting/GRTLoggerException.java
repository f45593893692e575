package com.ellelia.reporting;

/**
 * Thrown when a report record cannot be delivered by a report logger.
 */
public class GRTLoggerException extends Exception {

  private static final long serialVersionUID = 1L;

  public GRTLoggerException(String message) {
    super(message);
  }

  public GRTLoggerException(String message, Throwable cause) {
    super(message, cause);
  }

  public GRTLoggerException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }
}
