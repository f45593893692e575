package com.ellelia.db.util;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * {@link ParasoftLogger} utilities for this package.
 */
final class Logger {

    /**
     * Helper to get the logger.
     */
    static ParasoftLogger getLogger() {
        // Every class in this package shares this one logger, named after this class rather than
        // the caller.
        return _LOGGER;
    }

    /**
     * Pseudo-singleton, never instantiated.
     */
    private Logger() {
    }

    /**
     * The logger itself.
     */
    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
