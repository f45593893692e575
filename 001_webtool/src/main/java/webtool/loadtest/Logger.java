/*
 * Gives the package's classes one shared logger, created once when the class loads, through
 * getLogger.
 */
package webtool.loadtest;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  static ParasoftLogger getLogger(){
    return _LOGGER;
  }

  private Logger( ) { }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
