/*
 * Holds one logger shared by the package, created when the class loads; the private constructor
 * prevents instances.
 */
package webtool.stream;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Package logger holder.
 **/
final class Logger {

    static ParasoftLogger getLogger() {
        return _LOGGER;
    }

    private Logger() {
    }

    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
