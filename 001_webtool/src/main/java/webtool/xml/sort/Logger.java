/*
 * Holds one shared logger for the sort package, created once at class load; the private
 * constructor blocks instances.
 */
package webtool.xml.sort;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logger access
 */
public class Logger {

  /**
   * @return logger
   */
  public static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  private Logger() {
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
