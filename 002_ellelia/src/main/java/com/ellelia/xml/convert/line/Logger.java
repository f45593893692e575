/*
 * Gives this package one shared logger, created when the class loads.
 */
package com.ellelia.xml.convert.line;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  private Logger() {}

  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
