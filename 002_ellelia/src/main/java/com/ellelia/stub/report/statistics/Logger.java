package com.ellelia.stub.report.statistics;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Forwarding class to make logger available to other statistics classes.
 */
final class Logger {
  
  static ParasoftLogger getLogger() {
    return _LOGGER;
  }
  
  private Logger() {}
  
  /**
   * One shared logger, named after this class, serves every statistics class.
   */
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
