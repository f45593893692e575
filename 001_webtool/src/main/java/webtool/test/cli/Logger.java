/*
 * Gives this package one shared logger, created when the class loads. The private constructor
 * keeps the class from being instantiated.
 */
package webtool.test.cli;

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

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class );
}
