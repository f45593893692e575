/*
 * Gives this package one shared ParasoftLogger, created once for this class and returned by the
 * static accessor.
 */
package com.ellelia.stub.report.events;

import com.ellelia.xtest.logging.api.ParasoftLogger;

 final class Logger
{

    static ParasoftLogger getLogger()
    {
        return _LOGGER;
    }

    /**
     * Prevents instantiation.
     */
    private Logger()
    {
        super();
    }

    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class );
}
