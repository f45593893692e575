package webtool.xml.builder;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Logger for the XML Builder package.
 *
 */
class Logger {
	
	static ParasoftLogger getLogger() {
		return _LOGGER;
	}
	
	/**
	 * Not instantiable; callers use getLogger().
	 */
	private Logger() {
		
	}

	/**
	 * One logger, created when the class loads, shared by the whole package.
	 */
	private static final ParasoftLogger _LOGGER
			= ParasoftLogger.getLogger(Logger.class);
}
