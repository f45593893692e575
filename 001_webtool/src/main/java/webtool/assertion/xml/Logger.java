/*
 * Holds one logger shared by this package; the private constructor blocks instances.
 */
package webtool.assertion.xml;

import com.ellelia.xtest.logging.api.ParasoftLogger;

class Logger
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
