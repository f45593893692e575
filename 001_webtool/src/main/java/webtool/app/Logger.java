/*
 * Non-instantiable holder for a single ParasoftLogger created when the class initializes.
 */
package webtool.app;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
   static ParasoftLogger getLogger()
   {
      return _LOGGER;
   }


   private Logger()
   {
   }


   private static final ParasoftLogger _LOGGER =
      ParasoftLogger.getLogger( Logger.class );
}
