package com.ellelia.xml.convert;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/** Parasoft logging. */
final class Logger
{
  /**
   * Access to parasoft logging.
   * 
   * @return Parasoft logger.
   */
  static ParasoftLogger getLogger()
  {
    return _LOGGER;
  }

  //#########################################################################
  //# Variables
  //#########################################################################
  private static final ParasoftLogger _LOGGER;

  //#########################################################################
  //# Constructor
  //#########################################################################
  /** Creates logger container. */
  private Logger()
  {
    //Not allow outside instantiation
  }

  //#########################################################################
  //# Initializer
  //#########################################################################
  /** Initializes the logger. */
  static
  {
    // Runs once, on first use of this class. Every class in the package that goes through Logger
    // shares this single logger, keyed to Logger.class.
    _LOGGER = ParasoftLogger.getLogger(Logger.class);
  }
}
