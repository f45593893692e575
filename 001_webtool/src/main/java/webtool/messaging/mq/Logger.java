/*
 * Gives the classes of this package one shared logger, created when the class loads.
 */
package webtool.messaging.mq;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private Logger() {
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
