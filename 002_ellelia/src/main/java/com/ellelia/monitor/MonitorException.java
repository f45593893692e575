package com.ellelia.monitor;

/**
 * Thrown when a monitor cannot be set up, queried or read.
 */
public class MonitorException extends Exception {

  private static final long serialVersionUID = 1L;

  public MonitorException() {
  }

  public MonitorException(String message) {
    super(message);
  }

  public MonitorException(Throwable cause) {
    super(cause);
  }

  public MonitorException(String message, Throwable cause) {
    super(message, cause);
  }
}
