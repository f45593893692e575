package webtool.test.wizard.http;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Holds one static logger bound to this class; the private constructor prevents instances.
 */
final class Logger {
  static ParasoftLogger getLogger() {return _LOGGER;}

  //////////////////////////////////////////////////////////////////////////////
  // PRIVATE
  //

  private Logger() {}

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
  
}
