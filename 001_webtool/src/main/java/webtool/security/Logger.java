package webtool.security;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logger helper class.
 *
 */
public class Logger
{
  /**
   * Get the logger shared by this package.
   * @return ParasoftLogger
   */
  public static ParasoftLogger getLogger()
  {
    // _LOGGER is created once, when the class loads, and is shared by every class in the package.
    return _LOGGER;
  }

  /**
   * Constructor.
   */
  private Logger()
  {}

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
