package com.ellelia.net;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/** Holder of the com.ellelia.xtest.logging.api.ParasoftLogger for the Logger class. */
final class Logger
{
  /** 
   * Obtains the static instance of the Parasoft logger for this class. 
   * @return Parasoft logger for this class.
   */
  static ParasoftLogger getLogger()
  {
    // One instance, created when the class loads and keyed on this class.
    return _LOGGER;
  }
  
  /**
   * Not instantiable; only the static accessor is used.
   */
  private Logger(){}
  
  private static final ParasoftLogger _LOGGER
    = ParasoftLogger.getLogger(Logger.class);
}
