/*
 * Gives this package's classes one shared ParasoftLogger.
 */
package webtool.traffic;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

	private Logger() {
	}

	static ParasoftLogger getLogger() {
		return _LOGGER;
	}

	private static final ParasoftLogger _LOGGER = ParasoftLogger
			.getLogger(Logger.class);
}
