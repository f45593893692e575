/*
 * Holds one shared logger for this package's classes; the private constructor prevents instances.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

  private Logger() {}

  static ParasoftLogger getLogger() { return _LOGGER; }

}
