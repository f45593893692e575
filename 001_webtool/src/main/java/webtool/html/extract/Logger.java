/*
 * Holds the package's single shared ParasoftLogger, created once when the class loads and handed
 * out by getLogger.
 */
package webtool.html.extract;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
	
	static ParasoftLogger getLogger() {
		return _LOGGER;
	}

	private Logger(){}
	
	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
