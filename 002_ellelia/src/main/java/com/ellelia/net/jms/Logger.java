/*
 * Gives classes in this package one shared logger, created once when the class loads.
 */
package com.ellelia.net.jms;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Package-local logger
 */
final class Logger {

	static ParasoftLogger getLogger(){
		return _LOGGER;
	}

	private Logger() {}

	private final static ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class );
}
