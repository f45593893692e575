/*
 * Package-private holder for one logger instance, created at class load and shared by this
 * package's classes.
 */
package com.ellelia.extension.message;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private Logger() {
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
