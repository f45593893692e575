package com.ellelia.tcm;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logger wrapper.
 */
final class Logger {
   static ParasoftLogger getLogger() {
      return _LOGGER;
   }

   /** Prevents instantiation of <tt>Logger<tt> class. */
   private Logger() {
   }

   /**
    * One shared logger for the package; the private constructor keeps the class from being
    * instantiated.
    */
   private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
