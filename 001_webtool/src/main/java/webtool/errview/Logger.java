package webtool.errview;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Holds the logger for the errview package.
 */
final class Logger {

  static ParasoftLogger getLogger() {
    return _LOGGER;
  }
  
  private Logger() {
    // private constructor to prevent instantiation
  }
  
  /**
   * One logger is shared by the whole package and is created when this class loads.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
