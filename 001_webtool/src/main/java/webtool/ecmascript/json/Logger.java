package webtool.ecmascript.json;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Determines which logger to use
 */
final class Logger {

  static ParasoftLogger getLogger() {
    return _LOGGER;
  }
  
  //It's a util class.
  private Logger() {}
  
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
