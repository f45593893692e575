/*
 * Gives this package one shared ParasoftLogger, created once when the class loads and returned by
 * getLogger.
 */
package webtool.loadtest.sim.component.soatest;

import com.ellelia.xtest.logging.api.ParasoftLogger;

 final class Logger
{
    static ParasoftLogger getLogger()
    {
        return _LOGGER;
    }

    // PRIVATE

    private Logger()
    {
        // prevent accidental instantiation
    }

    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
