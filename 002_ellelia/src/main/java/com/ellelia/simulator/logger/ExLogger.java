/*
 * A log4j Logger that replaces a null message with fixed text, then routes the call according to
 * the state of the Log singleton. In appender mode, warn goes to AppLogger.showMessage and error
 * and fatal go to AppLogger.firewall, and none of them reach log4j. In any other mode the call
 * goes to the base Logger. When Log.instance().logex() is false, the two-argument overloads drop
 * the throwable and call this class's one-argument form, so error and fatal still make the
 * appender-mode check there.
 */
package com.ellelia.simulator.logger;

import com.ellelia.util.AppLogger;

import org.apache.log4j.Logger;

class ExLogger extends Logger
{
	ExLogger(String name)
	{
		super(name);
	}
	/**
	 * Every overridden method calls this first, so the later message.toString() calls never see
	 * null.
	 */
	protected Object prepareMessage(Object msg)
	{
		final String NL_NULL = "Empty Message";
		return msg == null ? NL_NULL : msg;
	}
	public void warn(Object message)
	{
		message = prepareMessage(message);
		Log log = Log.instance();
		if (log.getMode() == Log.CONFIG_MODE_APPENDER)
		{
			AppLogger.showMessage(message.toString());
		}
		else
		{
			super.warn(message);
		}
	}
	public void error(Object message)
	{
		message = prepareMessage(message);
		Log log = Log.instance();
		if (log.getMode() == Log.CONFIG_MODE_APPENDER)
		{
			AppLogger.firewall(message.toString());
		}
		else
		{
			super.error(message);
		}
	}
	public void fatal(Object message)
	{
		message = prepareMessage(message);
		Log log = Log.instance();
		if (log.getMode() == Log.CONFIG_MODE_APPENDER)
		{
			AppLogger.firewall(message.toString());
		}
		else
		{
			super.fatal(message);
		}
	}
	public void debug(Object message, Throwable e)
	{
		message = prepareMessage(message);
		// When logex() is false the throwable is dropped. The one-argument debug and info are not
		// overridden here, so they go straight to log4j.
		if (!Log.instance().logex())
		{
			debug(message);
		}
		else
		{
			super.debug(message, e);
		}
	}
	public void info(Object message, Throwable e)
	{
		message = prepareMessage(message);
		if (!Log.instance().logex())
		{
			info(message);
		}
		else
		{
			super.info(message, e);
		}
	}
	public void warn(Object message, Throwable e)
	{
		message = prepareMessage(message);
		if (!Log.instance().logex())
		{
			warn(message);
		}
		else
		{
			super.warn(message, e);
		}
	}
	public void error(Object message, Throwable e)
	{
		message = prepareMessage(message);
		Log log = Log.instance();
		if (log.getMode() == Log.CONFIG_MODE_APPENDER)
		{
			AppLogger.firewall(message.toString());
		}
		else if (!Log.instance().logex())
		{
			error(message);
		}
		else
		{
			super.error(message, e);
		}
	}
	public void fatal(Object message, Throwable e)
	{
		message = prepareMessage(message);
		Log log = Log.instance();
		if (log.getMode() == Log.CONFIG_MODE_APPENDER)
		{
			AppLogger.firewall(message.toString());
		}
		else if (!Log.instance().logex())
		{
			fatal(message);
		}
		else
		{
			super.fatal(message, e);
		}
	}
}
