/*
 * Hands out one package-wide logger, created once when the class loads, through getLogger.
 */
package webtool.tool;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

	static ParasoftLogger getLogger() {
		return _LOGGER;
	}

	private Logger() {}

	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
