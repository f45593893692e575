/*
 * Supplies one static ParasoftLogger for this package, created at class load; the private
 * constructor blocks instances from outside.
 */
package webtool.test.wizard.mq;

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

    private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(Logger.class);

}
