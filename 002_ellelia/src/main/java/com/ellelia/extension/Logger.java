/*
 * Holds one package-wide logger created at class load; the private constructor blocks
 * instantiation.
 */
package com.ellelia.extension;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger
{
    static ParasoftLogger getLogger()
    {
        return _LOGGER;
    }

    private Logger()
    {
    }

    private static final  ParasoftLogger _LOGGER =  ParasoftLogger.getLogger( Logger.class);
}
