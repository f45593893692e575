package com.ellelia.scripting.jython;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * A wrapper for the ParasoftLogger.
 * 
 */
final class Logger{


  /**
   * Gets the ParasoftLogger for this class.
   * 
   * @return The ParasoftLogger for this class.
   */
  static ParasoftLogger getLogger(){
    return _LOGGER;
  }

  /**
   * Prevents instantiation of the logger.
   */
  private Logger(){
    // Prevent Instantiations
  }

  /** The ParasoftLogger for this class. */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class );

}
