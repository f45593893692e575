/*
 * Holds a single package-private ParasoftLogger for the help package. It is created from
 * Logger.class when the class is initialised and returned by getLogger. The private constructor
 * stops instances from being made.
 */
package com.ellelia.help;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * The logger for this package.
 */

final class Logger {

  //----------------------------------------------------------
  // Accessors
  //----------------------------------------------------------

  /**
   * Returns the logger for this package.
   */

  static ParasoftLogger getLogger() {
    // Returns the same static instance on every call, so all callers in the package share one
    // logger.
    return _LOGGER;
  }


  //----------------------------------------------------------
  // Initialization
  //----------------------------------------------------------


  private Logger() {
  }


  //----------------------------------------------------------
  // Variables
  //----------------------------------------------------------

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
