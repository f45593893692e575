package webtool.browsercontroller.ie;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Use this class to obtain ParasoftLogger instance.
 */

final class Logger {


  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private Logger() {
  }

  /**
   * One logger shared by the package, created when the class loads.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
