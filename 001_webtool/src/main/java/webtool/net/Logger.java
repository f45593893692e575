package webtool.net;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Holder of the {@link ParasoftLogger} instance used by this package.
 */
final class Logger {

    static ParasoftLogger getLogger() { return _LOGGER; }
    private Logger() {}
    
    /**
     * One logger, shared by the classes of this package.
     */
    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
