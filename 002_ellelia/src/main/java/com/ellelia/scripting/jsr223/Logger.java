/*
 * Holds one package-wide logger, created at class initialization; the private constructor blocks
 * instances.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/*package*/ final class Logger {
	/*package*/ static ParasoftLogger getLogger() {
		return _LOGGER;
	}

	private Logger() { }

	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class );
}
