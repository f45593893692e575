/*
 * Sends each message, with or without a throwable, at every level to two loggers: first the
 * ParasoftLogger in _parasoftLogger, then Log.general(). The protected constructor leaves
 * _parasoftLogger unset. It must be assigned before the first logging call, or that call throws
 * NullPointerException before the general logger is reached.
 */
package com.ellelia.simulator.logger;

import com.ellelia.xtest.logging.api.ParasoftLogger;

public class ParasoftSimComboLogger
{
	protected ParasoftLogger _parasoftLogger;

	protected ParasoftSimComboLogger()
	{
	}

	public void debug(Object object )
	{
		_parasoftLogger.debug( object );
		Log.general().debug( object );
	}

	public void debug(Object object, Throwable throwable)
	{
		_parasoftLogger.debug( object, throwable );
		Log.general().debug( object, throwable );
	}

	public void info ( Object object )
	{
		_parasoftLogger.info( object );
		Log.general().info( object );
	}

	public void info(Object object, Throwable throwable )
	{
		_parasoftLogger.info( object, throwable );
		Log.general().info( object, throwable );
	}

	public void warn(Object object )
	{
		_parasoftLogger.warn( object );
		Log.general().warn( object );
	}

	public void warn(Object object, Throwable throwable)
	{
		_parasoftLogger.warn( object, throwable );
		Log.general().warn( object, throwable );
	}

	public void error(Object object )
	{
		_parasoftLogger.error( object );
		Log.general().error( object );
	}

	public void error(Object object, Throwable throwable)
	{
		_parasoftLogger.error( object, throwable );
		Log.general().error( object, throwable );
	}

	public void fatal(Object object )
	{
		_parasoftLogger.fatal( object );
		Log.general().fatal( object );
	}
	public void fatal(Object object, Throwable throwable)
	{
		_parasoftLogger.fatal( object, throwable );
		Log.general().fatal( object, throwable );
	}
}
