/*
 * Supplies the package with one shared logger instance, created once when the class loads.
 */
package webtool.proxy;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
  static ParasoftLogger getLogger() {
    return _LOGGER;
  } 
  private Logger() {
    super();
  } 
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
