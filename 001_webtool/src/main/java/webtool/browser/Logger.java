/*
 * Keeps one shared logger for the package; the private constructor prevents instances.
 */
package webtool.browser;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * A class for accessing a logger.
 */
final class Logger {
    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class); 

    static ParasoftLogger getLogger() {
        return _LOGGER;
    }

    private Logger() {
    }

}
