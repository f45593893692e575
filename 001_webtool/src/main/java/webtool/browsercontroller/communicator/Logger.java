package webtool.browsercontroller.communicator;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logs all sorts of messages from local package.
 */
final class Logger {

  /**
   * One logger shared by the whole package. It is reached only through this static method.
   */
  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  /** Disabled constructor. */
  private Logger() {
  }

  //
  // Fields.
  //
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
  
}
