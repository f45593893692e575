/*
 * Holds one shared logger for this package, created once when the class loads.
 */
package webtool.xml.security;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
    static ParasoftLogger getLogger() {
        return _LOGGER;
    }

    private Logger() {}

    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
