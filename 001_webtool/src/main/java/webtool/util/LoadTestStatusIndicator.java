package webtool.util;

/**
 * Tells the code whether a load test is running, and in which mode. While a load test runs, the
 * tests run by many virtual users at once, so work meant for a single user (showing results,
 * iterating data sources, logging) is skipped. The test and configuration modes, in which a load
 * test checks its tests or measures their setup, and the throughput debugging switches are set by
 * system properties when the application starts.
 */
public final class LoadTestStatusIndicator
{
    private static final String NL_TEST_MODE = "webtool.loadtest.testMode"; //$NON-NLS-1$
    private static final String NL_CONFIGURATION_MODE = "webtool.loadtest.configurationMode"; //$NON-NLS-1$
    private static final String NL_DEBUG_THROUGHPUT = "webtool.loadtest.debugThroughput"; //$NON-NLS-1$
    private static final String NL_DEBUG_XML_DATA_BANK = "webtool.loadtest.debugXMLDataBankThroughput"; //$NON-NLS-1$

    private static volatile boolean loadTesting = false;
    private static volatile boolean setupPerUserMode = false;

    private LoadTestStatusIndicator()
    {
    }

    public static boolean isLoadTesting()
    {
        return loadTesting;
    }

    public static void setLoadTesting(boolean value)
    {
        loadTesting = value;
    }

    /**
     * @return true if the set-up tests of a suite run once for each virtual user
     */
    public static boolean isSetupPerUserMode()
    {
        return setupPerUserMode;
    }

    public static void setSetupPerUserMode(boolean value)
    {
        setupPerUserMode = value;
    }

    /**
     * @return true if the load test runs its tests once to check them
     */
    public static boolean isLoadTestingTestMode()
    {
        return Boolean.getBoolean(NL_TEST_MODE);
    }

    /**
     * @return true if the load test runs its tests to configure itself
     */
    public static boolean isLoadTestingConfigurationMode()
    {
        return Boolean.getBoolean(NL_CONFIGURATION_MODE);
    }

    /**
     * @return true if the time spent in each tool is measured
     */
    public static boolean debugThroughtput()
    {
        return Boolean.getBoolean(NL_DEBUG_THROUGHPUT);
    }

    /**
     * @return true if the throughput of XML data banks is measured
     */
    public static boolean debugXMLDataBankThroughput()
    {
        return Boolean.getBoolean(NL_DEBUG_XML_DATA_BANK);
    }
}
