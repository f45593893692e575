/*
 * Holds one package-wide logger, created when the class loads, and hands it out.
 */
package webtool.messaging;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {
    static ParasoftLogger getLogger() {
        return _LOGGER;
    }
    private Logger() {}
    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
