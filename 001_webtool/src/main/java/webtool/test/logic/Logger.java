/*
 * Keeps one logger for this package, created when the class is first initialized and handed out by
 * getLogger.
 */
package webtool.test.logic;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private Logger() {
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
