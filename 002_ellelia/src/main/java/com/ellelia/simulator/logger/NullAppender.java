package com.ellelia.simulator.logger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

//appender that discards all events
class NullAppender extends AppenderSkeleton
{
	public void append(LoggingEvent event)
	{
		//do nothing
	}

	public void close()
	{
		//do nothing
	}

	/**
	 * Nothing is written, so no layout is needed.
	 */
	public boolean requiresLayout()
	{
		return false;
	}

}
