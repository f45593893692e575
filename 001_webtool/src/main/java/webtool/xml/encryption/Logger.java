package webtool.xml.encryption;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Package-wide holder for one shared logger, never instantiated.
 */
final class Logger {
    static ParasoftLogger getLogger() {
        return _LOGGER;
    }

    /** restrict creation */
    private Logger() {}

    /** The value returned by {@link #getLogger()} */
    private static final ParasoftLogger _LOGGER = 
        ParasoftLogger.getLogger(Logger.class);
}
