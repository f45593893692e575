/*
 * Holds one shared logger for this package; the private constructor blocks instantiation.
 */
package webtool.assertion;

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
  
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
