/*
 * Holds one shared logger for this package. It is created once when the class loads, and the class
 * cannot be instantiated.
 */
package com.ellelia.db;

import com.ellelia.xtest.logging.api.ParasoftLogger;

public class Logger
{
    public static ParasoftLogger getLogger()
    {
        return _LOGGER;
    }
    
    private Logger() {}
    
    private final static ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
