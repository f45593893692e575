package com.ellelia.file;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

  /**
   * Returns the logger, never null
   */
  static ParasoftLogger getLogger() {
    return _LOGGER;
  }
  

  /**
   * Prevent instantiation
   */
  private Logger() {
  }

  
  // STATIC VARIABLES ==========================================================
  
  /**
   * The underlying shared logger
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
