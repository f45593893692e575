/*
 * Gives classes in this package one shared logger, created once when the class loads; the class
 * cannot be instantiated.
 */
package com.ellelia.stub;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
	static ParasoftLogger getLogger() {
		return _LOGGER;
	}
	private Logger() {}
	
	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
	
}
