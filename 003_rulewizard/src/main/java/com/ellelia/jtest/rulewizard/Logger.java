package com.ellelia.jtest.rulewizard;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * This is a proxy class that can be used to isolate the ParasoftLogger
 * to make for easy maintenance later
 */
class Logger {

  /** Private constructor to prevent class from being instantiated */
  private Logger() {}

  /**
   * Returns the static ParasoftLogger for this class.
   * @return The logger.
   */
  static ParasoftLogger getLogger() {
    // All callers in this package share one logger, created when this class is first loaded.
    return _LOGGER;
  }

  /** The static logger. */
  private static final ParasoftLogger _LOGGER =
      ParasoftLogger.getLogger(Logger.class);
}
