package webtool.xml.xslt;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Holds the logger shared by the classes of this package.
 *
 */
public class Logger {

    /**
     * Not instantiable; the shared logger is reached only through getLogger.
     */
    private Logger() {}

    /**
     * Gets the shared logger of this package.
     * 
     * @return      logger object
     */
    public static ParasoftLogger getLogger() {
        return _LOGGER;
    }

    //
    // Private/protected members.
    //

    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);
}
