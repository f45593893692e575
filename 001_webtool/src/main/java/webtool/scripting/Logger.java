package webtool.scripting;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Provides access to a logger for this package.
 */
final
class Logger
{
    static ParasoftLogger getLogger()
    {
        return _LOGGER;
    }

    private Logger()
    {
    }

    /**
     * A single logger for the package, created when the class loads. The private constructor
     * prevents instances.
     */
    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( Logger.class );
}
