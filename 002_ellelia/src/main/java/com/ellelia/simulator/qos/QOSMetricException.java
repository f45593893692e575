/*
 * Checked exception for QOS metric errors, carrying a message and optionally a cause.
 */
package com.ellelia.simulator.qos;

public class QOSMetricException extends Exception {
  public QOSMetricException(String message) {
    super(message);
  }

  public QOSMetricException(String message, Throwable cause) {
    super(message, cause);
  }
}
