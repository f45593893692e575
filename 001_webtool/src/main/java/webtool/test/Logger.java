/*
 * Holds the single logger for this package's classes, created once when the class loads and handed
 * out by getLogger.
 */
package webtool.test;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
    
    static ParasoftLogger getLogger() {
        return _LOGGER;
    }
    
    private Logger() {
        // Not to be instantiated.
    }
    
    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
