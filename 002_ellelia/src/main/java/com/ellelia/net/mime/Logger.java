package com.ellelia.net.mime;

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
   * Returns the one logger this package shares. It is created once, when this class is first
   * loaded.
   */
  static ParasoftLogger getLogger() { return _LOGGER; }
  
  //vars
  private static final ParasoftLogger _LOGGER =
                                             ParasoftLogger.getLogger( Logger.class );

  /**
   * Private, so the class is only used through its static accessor.
   */
  private Logger() {}
}
