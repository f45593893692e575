/*
 * Log4j factory that makes each logger it creates an ExLogger, so that class's overrides take
 * effect.
 */
package com.ellelia.simulator.logger;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

class ExLoggerFactory implements LoggerFactory
{
	public Logger makeNewLoggerInstance(String name)
	{
		return new ExLogger(name);
	}
}
