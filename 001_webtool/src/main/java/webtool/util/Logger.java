package webtool.util;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * This class is for internal use in this package (webtool.util) only.
 */
final class Logger {

  /**
   * Return the logger.
   * @return Parasoft Logger
   */
  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  //////

  private Logger() {
  }

  private static final ParasoftLogger _LOGGER;
  static {
    // Created once when the class loads; every caller in this package shares it.
    _LOGGER = ParasoftLogger.getLogger(Logger.class);
  }
}
