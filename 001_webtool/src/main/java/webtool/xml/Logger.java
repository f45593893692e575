package webtool.xml;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * A wrapper for a single instance <code>ParasoftLogger</code>
 * for this package.
 *
 */
class Logger
{
	static ParasoftLogger getLogger()
	{
		return _LOGGER;
	}

	private Logger() {}

	/**
	 * One logger instance shared by the whole package.
	 */
	private static final ParasoftLogger _LOGGER =
			ParasoftLogger.getLogger( Logger.class );
}
