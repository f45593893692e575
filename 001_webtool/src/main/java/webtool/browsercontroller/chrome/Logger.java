/*
 * Holds the single static logger shared by the classes in this package.
 */
package webtool.browsercontroller.chrome;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

	static ParasoftLogger getLogger() {
		return _LOGGER;
	}

	private Logger() {
	}

	private static final ParasoftLogger _LOGGER = ParasoftLogger. //
			getLogger(Logger.class);

}
