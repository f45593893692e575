/*
 * Provides one shared logger for this package that extends the simulator combo logger and
 * implements MonitorLogger, so it can be passed to each monitor's init.
 */
package com.ellelia.monitor.deployable;

import com.ellelia.monitor.deployable.api.MonitorLogger;
import com.ellelia.simulator.logger.ParasoftSimComboLogger;
import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logger for deployable monitoring results.
 */
public final class Logger extends ParasoftSimComboLogger implements
        MonitorLogger
{
  private static Logger _thisLogger = new Logger();

  private Logger()
  {
    super();
    _parasoftLogger = ParasoftLogger.getLogger( Logger.class );
  }

  static Logger getLogger()
  {
    return _thisLogger;
  }

}
