/*
 * Holds one package-wide logger, created once in the static initializer and returned by getLogger.
 */
package com.ellelia.stub.report;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private static final ParasoftLogger _LOGGER;
  static {
    _LOGGER = ParasoftLogger.getLogger(Logger.class);
  }

  private Logger() {}

}
