package webtool.app;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;

import java.util.Hashtable;
import java.util.List;

/**
 * The test suite services that the application asks of the test plug-in, found through
 * AppFeatureProvider: the suite open when no project is open, and the command line test runs.
 */
public interface AppTestManager
{
    /**
     * Runs the tests named by the -runtest arguments.
     */
    void runTest(List<String> additionalArgs);

    /**
     * Creates and runs static tests of a WSDL or BPEL document.
     *
     * @param testType CommandLineProcessor.NL_WSDL_TEST or CommandLineProcessor.NL_BPEL_TEST
     */
    void runStaticTests(String url, List<String> additionalArgs, int testType);

    /**
     * @return true if the most recent test suite was opened
     */
    boolean openMostRecentTest();

    /**
     * @return the GRS attributes of the open test suite, or null
     */
    Hashtable<String, String> getGRSAttributesForTestSuite();

    /**
     * @return the file of the open test suite, or null
     */
    BaseLocation getFileForTestSuite();

    /**
     * @return the name of the open test suite
     */
    String getNameForTestSuite();

    boolean isTestSuiteOpen();

    /**
     * Tells the open test suites that a data source was renamed.
     */
    void dataSourceNameChanged(String oldName, String newName);

    /**
     * @return the branch that stands for the open test suite, or null
     */
    Branch provideBranch();
}
