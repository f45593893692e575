/*
 * Gives this package one shared ParasoftLogger, created once when the class loads.
 */
package webtool.gui;

import com.ellelia.xtest.logging.api.ParasoftLogger;

final class Logger{

    static ParasoftLogger getLogger()
    {
        return _LOGGER;
    }
    
    private Logger()
    {
        // Hidden constructor
    }
    
    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
