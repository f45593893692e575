package webtool.browsercontroller;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Shared logger used in this package.
 */
final class Logger {
  static ParasoftLogger getLogger(){
    return _LOGGER;
  }

  private Logger(){
    // private constructor to prevent instantiation
  }

  /**
   * Built once at class load; every package caller shares this instance.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
