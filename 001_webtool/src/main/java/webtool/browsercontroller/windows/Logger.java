package webtool.browsercontroller.windows;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logger for platform-specific encapsulation of browser library.
 */
final class Logger {

   /**
    * Get the active logger.
    * @return The logger.
    */
   static ParasoftLogger getLogger() {
      return Logger._LOGGER;
   }


   // Prevent instantiation of this class
   private Logger() {
   }

   /**
    * Single logger shared by the whole windows package, created when the class loads.
    */
   private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
