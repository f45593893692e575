/*
 * Holds one package-wide logger created at class load, and the private constructor prevents
 * instances.
 */
package webtool.browsercontroller.firefox;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private Logger() {
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
