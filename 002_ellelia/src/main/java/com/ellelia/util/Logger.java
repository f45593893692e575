package com.ellelia.util;

/**
 * Receives what {@link AppLogger} is asked to log or show. The application installs one with
 * {@link AppLogger#setLogger(Logger)}; tests install their own.
 */
public interface Logger {

  /**
   * Reports a state that should never happen (an internal error).
   */
  void firewall(String mesg);

  /**
   * Records an exception.
   */
  void logException(Throwable ex);

  /**
   * Shows a message to the user.
   */
  void showMessage(String msg);

  /**
   * Shows a message to the user at the given level.
   */
  void showMessage(String msg, String level);

  /**
   * Shows a message to the user with the given message type.
   */
  void showMessage(String msg, int type);

  /**
   * Records a message and an exception once for the collector.
   */
  void logUniqueMessage(MessageCollector collector, String mesg, Throwable ex);
}
