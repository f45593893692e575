package com.ellelia.stub.jms;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Convenience class for accessing the {@link ParasoftLogger} instance for this library.
 */
final class Logger {

  /**
   * Get the {@link ParasoftLogger} for this library.
   * 
   * @return never <code>null</code>
   */
  static ParasoftLogger getLogger() {
    // Every caller gets the same instance, which is created once when the class loads.
    return _LOGGER;
  }

  /**
   * Convenience class: forbid instantiation.
   */
  private Logger() {}

  /**
   * @see #getLogger()
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
