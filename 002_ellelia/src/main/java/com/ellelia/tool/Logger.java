/*
 * Keeps one package-wide logger, created once and returned by a static accessor.
 */
package com.ellelia.tool;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logger for this package.
 */
final class Logger {

  static ParasoftLogger getLogger() {
    return LOGGER;
  }

  private Logger() {
  }

  private static final ParasoftLogger LOGGER = ParasoftLogger.getLogger(Logger.class);
}
