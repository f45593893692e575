package webtool.gui;

import com.ellelia.tool.Tool;

import java.awt.Component;

/**
 * The test suite services that the console asks of the test plug-in, found through
 * AppFeatureProvider.
 */
public interface ConsoleTestManager
{
    /**
     * @return true if the file creator creates test suites
     */
    boolean isTestCreator(Object creator);

    /**
     * @return true if a test suite is open
     */
    boolean hasOpenTest();

    /**
     * Starts the creation of tests.
     */
    void createTests();

    /**
     * @return true if the tool already belongs to a test (so its controls stay locked)
     */
    boolean isExistingTool(Tool tool);

    /**
     * @return the file extension of test suites, without the dot
     */
    String getTestExtension();

    /**
     * Closes the open test suites, asking to save them.
     *
     * @return false if the user cancelled
     */
    boolean closeOpenTestSuites();

    /**
     * Refreshes the view of the selected test.
     */
    void refreshSelection();

    /**
     * @return the prepare-wizard choice for a console tab, or null if the tab offers none
     */
    PrepareTestAction getTestActionForTab(Component tab);

    /**
     * Empties the cookies kept by the open test suites.
     */
    void emptyTestSuiteCookies();
}
