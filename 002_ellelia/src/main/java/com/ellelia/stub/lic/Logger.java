/*
 * Package-private holder of one logger, created once at class load and shared by the licensing
 * classes.
 */
package com.ellelia.stub.lic;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
	
	static ParasoftLogger getLogger() {
		return _LOGGER;
	}

	private Logger() {
		// Prevents instantiation
	}
	
	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
	
}
