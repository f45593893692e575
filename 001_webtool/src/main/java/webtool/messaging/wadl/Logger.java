package webtool.messaging.wadl;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Private logger for the wadl package.
 */
final class Logger {

  /**
   * Get the parasoft logger.
   * 
   * @return datatype ParasoftLogger - the logger object.
   */
  static ParasoftLogger getLogger() {
    return _LOGGER;
  }

  /**
   * Constructor. Do not create objects.
   */
  private Logger() {
  }

  /**
   * Single logger shared by the package; getLogger always returns this instance.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
