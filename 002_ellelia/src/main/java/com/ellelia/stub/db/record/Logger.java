/*
 * Keeps one logger for this package, created when the class loads and returned by a static getter;
 * the private constructor stops instances.
 */
package com.ellelia.stub.db.record;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

	// ------------------------------------------------------------------------
	// Methods
	// ------------------------------------------------------------------------

	static ParasoftLogger getLogger() {
		// Every call returns the same shared instance.
		return _LOGGER;
	}

	// ------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------

	private Logger() {}

	// ------------------------------------------------------------------------
	// Fields
	// ------------------------------------------------------------------------

	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
