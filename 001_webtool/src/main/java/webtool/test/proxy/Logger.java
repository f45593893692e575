/*
 * Holds one logger for the proxy package, created once when the class loads and handed out through
 * a package-private static getter.
 */
package webtool.test.proxy;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
   static ParasoftLogger getLogger()
   {
      return _LOGGER;
   }

   /** Prevents class instantiation. */
   private Logger() {}

   private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
