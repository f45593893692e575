package webtool.site;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Package-private holder of one shared logger; cannot be instantiated.
 */
final class Logger
{
  
  static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }
  
  private Logger(){}
  
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
