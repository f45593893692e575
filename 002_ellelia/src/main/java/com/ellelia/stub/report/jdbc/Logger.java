package com.ellelia.stub.report.jdbc;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Provides static access to the Parasoft logger.
 */
final class Logger
{
   static ParasoftLogger getLogger() { return _LOGGER; }
   
   private Logger() {}
   
   /**
    * One logger shared by every class in this package, named after Logger.
    */
   private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
