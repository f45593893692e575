/*
 * Implements ComponentLog by passing each error message, with or without a throwable, to the
 * general logger from Log.
 */
package com.ellelia.simulator.logger;

import com.ellelia.simulator.api.ComponentLog;

public class CentralComponentLog implements ComponentLog
{
	public void logError(String message, Throwable e)
	{
		Log.general().error(message, e);
	}
	public void logError(String message)
	{
		Log.general().error(message);
	}
}
