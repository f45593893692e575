/*
 * Holds one package-wide ParasoftLogger, created at class load and shared through getLogger.
 */
package com.ellelia.stub.deployment;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger {

    private Logger() { /* hidden constructor */ }

    static ParasoftLogger getLogger() {
        return _LOGGER;
    }

    private final static ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
