package webtool.messaging.jms;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * This class is used to access the logger associated with the JMS
 * package.
 * 
 */
final class Logger
{
  static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }

  /**
   * Prevent Instantiation.
   */
  private Logger()
  {
    super();
  }

  /**
   * A single logger for the package, created when the class loads and shared by every caller of
   * getLogger.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
