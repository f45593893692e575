/*
 * Supplies this package's single logger, created at class load; the private constructor blocks
 * instances.
 */
package webtool.test.wizard;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
  static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }

  private Logger() {}

  private static final ParasoftLogger _LOGGER =
    ParasoftLogger.getLogger(Logger.class);
}
