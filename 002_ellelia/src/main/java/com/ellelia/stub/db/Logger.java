package com.ellelia.stub.db;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Provides a logger for a package.
 */
final class Logger
{

    /**
     * Returns the logger for the package.
     * 
     * @return logger for the package.
     */
    static ParasoftLogger getLogger()
    {
        // A single logger shared by the package. The class is package-private and cannot be
        // instantiated.
        return _LOGGER;
    }

    /** Prevents instantiation. */
    private Logger()
    {
    }

    /** Logger for this package. */
    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class );
}
