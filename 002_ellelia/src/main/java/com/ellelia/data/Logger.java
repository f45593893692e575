/*
 * Supplies one shared static logger to this package's classes from a holder that cannot be
 * instantiated.
 */
package com.ellelia.data;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
  
  static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }
  
  private Logger()
  {
    //private constructor prevents instantiation.
  }
  
  /**
   * Created once at class initialization.
   */
  private static final ParasoftLogger _LOGGER  = ParasoftLogger.getLogger( Logger.class);
  
}
