package webtool.gui.docking;

/**
 * Collection of String constants used as identifiers of Docking views and their
 * corresponding Icon constants.
 */

public interface DockingViewConstants  {

    /** Identifier string for the configuration view */
    public static final String CONFIGURATION_VIEW= "Project Configuration";

    /** Identifier string for the error view */
    public static final String ERROR_VIEW= "Test Results";

    /** Identifier string for the message log view */
    public static final String MESSAGE_LOG_VIEW= "Messages";

    /** Identifier string for the test tree view */
    public static final String TEST_TREE_VIEW= "Tests";

    /** Identifier string for the file view */
    public static final String FILE_VIEW= "Files";

    /** Identifier string for the load test view */
    public static final String LOAD_TEST_VIEW= "Load Tests";

    /** Identifier string for the environments view */
    public static final String ENVIRONMENTS_VIEW= "Environments";

    /** Identifier string for the dummy tab view */
    public static final String PLACEHOLDER_TAB_VIEW= "Tab Placeholder";

    /** Icon identifier for the browsertool icon */
    public static final String BROWSERTOOL_ICON= "browsertool";

    /** Icon identifier for the SearchTool icon */
    public static final String SEARCHTOOL_ICON= "SearchTool";

    /** Icon identifier for the FileNew icon */
    public static final String FILENEW_ICON= "FileNew";

    /** Icon identifier for the expand icon */
    public static final String EXPAND_ICON= "expand";

    /**
     * Icon identifier for the statistics icon. SOATestDockingLayoutFactory pairs it with
     * LOAD_TEST_VIEW by array position, and DockingViewManager resolves it through App.getAppIcon.
     */
    public static final String STATISTICS_ICON= "Statistics";
    
    /**
     * Icon identifier for the BrowserTest icon, paired with ENVIRONMENTS_VIEW in
     * SOATestDockingLayoutFactory. Renaming an icon string changes which application icon is
     * looked up.
     */
    public static final String BROWSERTEST_ICON= "BrowserTest";

    /** The view identifiers under the names that MelriRixDockingLayoutFactory uses */
    public static final String VIEW_PROJECT_CONFIGURATION_VIEW= CONFIGURATION_VIEW;
    public static final String VIEW_TEST_RESULTS_VIEW= ERROR_VIEW;
    public static final String VIEW_MESSAGE_VIEW= MESSAGE_LOG_VIEW;
    public static final String VIEW_PROJECT_VIEW= "Project";
    public static final String VIEW_PATHS_VIEW= "Paths";
    public static final String VIEW_TESTS_VIEW= TEST_TREE_VIEW;
    public static final String VIEW_FILES_VIEW= FILE_VIEW;
    public static final String VIEW_LOAD_TEST_VIEW= LOAD_TEST_VIEW;
    public static final String VIEW_PLACE_HOLDER= PLACEHOLDER_TAB_VIEW;
}
