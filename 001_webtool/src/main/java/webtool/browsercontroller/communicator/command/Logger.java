/*
 * Holds one logger instance for this package, created when the class loads and returned by
 * getLogger; the private constructor prevents instances.
 */
package webtool.browsercontroller.communicator.command;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
  static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }

  private Logger()
  {
  }

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
