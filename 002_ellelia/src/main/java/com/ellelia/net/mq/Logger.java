package com.ellelia.net.mq;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Wrapper for the actual {@link ParasoftLogger Ptest/XTEST logger} being used.
 * Use this class to manage the logger so if the library changes the code
 * depending on it remains the same.
 *
 */
final class Logger 
{
  /**
   * Single shared logger for this package, created when the class is loaded.
   */
  static ParasoftLogger getLogger() { return _LOGGER; }
  
  //vars
  private static final ParasoftLogger _LOGGER =
                                             ParasoftLogger.getLogger( Logger.class );

  /**
   * Not instantiable; only the static accessor is meant to be used.
   */
  private Logger() {}
}
