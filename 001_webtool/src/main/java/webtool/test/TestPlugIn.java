package webtool.test;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileOpener;
import com.ellelia.file.RecentFilesProvider;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.net.URLUtil;
import com.ellelia.plugin.PlugIn;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.StringKey;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.CancelException;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.Message;
import com.ellelia.util.MessageCollector;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationMessageCollector;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Trunk;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import webtool.app.AppTestManager;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.environment.file.EnvironmentConfigurationException;
import webtool.errview.ErrorView;
import webtool.gui.ConsoleTestManager;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.project.WebProject;
import webtool.test.cli.BpelTestOptions;
import webtool.test.cli.CliOptions;
import webtool.test.cli.ReportOptions;
import webtool.test.cli.ReportWriterSummary;
import webtool.test.cli.RunTestUtil;

/**
 * Provides a GUI for manipulating Test objects. This PlugIn is responsible for
 * providing access to files of format TestSuite.
 *
 */

public final class TestPlugIn extends PlugIn implements FileOpener, RecentFilesProvider, AppTestManager {

    private static final String STR_TEST_PLUG_IN = WebtoolConstants.get("test.plug.in");
    private static final String STR_CLOSE_PROJECT = WebtoolConstants.get("close.project");
    private static final String STR_DELETE_ALL_TESTS = WebtoolConstants.get("delete.all.tests");
    private static final String STR_DO_YOU_WANT = WebtoolConstants.get("do.you.want.to9");
    private static final String STR_DELETE_TESTS = WebtoolConstants.get("delete.tests");
    private static final String STR_CLOSE = WebtoolConstants.get("close");

    private static final String STR_TEST_FILE_NOT =
        WebtoolConstants.get("test.file.is.not");
    private static final String STR_ENCOUNTERED_A_SERIOUS_PROBLEM =
        WebtoolConstants.get("encountered.a.serious.problem");

    private static final String RUN_TEST_COMMAND = "runTest";
    private static final String TEST_SUITE_ACTION = "TestSuite";

    /**
     * Key used for "project"
     */
    private static final String PROJECT_KEY = "project";
    private static final String PROJECTS_LABEL = "Projects";
    private static final String PROJECT_LABEL = "Project";

    private static final String MELRIRIX_NAME = "melririx";

    /*
     * Version Changes v##.## Change description
     *
     * v4 - Recently open files are saved as persistent locations
     */
    private static final int VERSION = 4;

    /**
     * Normally set in startUp()
     */
    protected WebtoolApp theApp;

    /**
     * List of most-recently-used files. The most recent test is at the front
     * of the Vector.
     */
    protected final Vector<BaseLocation> recentTests;

    /**
     * Constructor.
     */
    public TestPlugIn() {
        recentTests = new Vector<BaseLocation>();
        final WebtoolApp app = WebtoolApp.getWebtoolApp();
        AppFeatureProvider.addAppFeature(new TestRuleEnforcerProvider());
        // Standalone tests are not offered when the application name starts with "melririx", in any
        // letter case. startUp uses the same check before registering this plug-in as a feature.
        if(supportStandaloneTests(app)) {
            AppFeatureProvider.addAppFeature(new TestCreator(this));
        }
    }

    /**
     * Returns the display name of the plug-in.
     */
    public String getPrettyName() {
        return STR_TEST_PLUG_IN;
    }

    /**
     * @return VERSION
     */
    public int getVersion() {
        return VERSION;
    }

    public void startUp(App app, boolean firstTime) {
        super.startUp(app, firstTime);

        // theApp is set only here, so anything that uses it depends on startUp having run.
        theApp = (WebtoolApp)app;
        Action runTestAction = new RunTestAction(this);
        // The action is registered under TEST_SUITE_ACTION and carries RUN_TEST_COMMAND as its
        // command value.
        runTestAction.putValue("Command", RUN_TEST_COMMAND);
        theApp.addAction(new StringKey(TEST_SUITE_ACTION), runTestAction);
        if(supportStandaloneTests(app)) {
            theApp.addFeature(this);
        } else {
            // Without standalone tests the plug-in opens no files, but the command line still
            // runs tests through it: only its AppTestManager side is registered.
            theApp.addFeature(Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AppTestManager.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            return method.invoke(TestPlugIn.this, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                }));
        }
        theApp.addFeature(new TestStructureGenerator());
        theApp.addFeature(new TestManager());

    } // end of startUp()

    public void connect(Console console) {
    }

    /**
     * Closes any open test tree panels.
     */
    public void shutDown(boolean lastTime) {
        TestTreePanel pan = TestOpenUtil.getOpenTestTreePanel();
        if (pan != null) {
            pan.closeAll();
        }
    }

    /**
     * Checks to see if a class name matches one of our known classes.
     * @param s Name of a class
     */
    public boolean matchesFile(String s) {
        // Only the exact fully qualified TestSuite class name matches. A null name throws.
        return s.equals(TestSuite.class.getName());
    }

    /**
     * Tests cannot be opened just in their serialized state.
     */
    public boolean matchesFile(final BaseLocation file) {
        return false;
    }

    /**
     * Loads Test objects.
     */
    public Object openFile(BaseLocation f) {

        // While the application is locked, nothing is loaded and the caller gets null.
        if (App.isAppLocked()) {
            AppLogger.showMessage(WebtoolConstants.get(
                "new.projects.cannot.be.compound", App.getAppName()),
                JOptionPane.ERROR_MESSAGE);
            return null;
        }

        TestTreePanel pan = TestOpenUtil.getTestTreePanel(f);
        // If the test is already open, bring up its tab instead of loading it again
        if (pan != null) {
            AppLogger.showMessage(WebtoolConstants.get(
                "test.suite.is.compound", pan));
            // make sure we bring up TestTreeView's tab
            SwingUtil.invokeSoonest(new Runnable() {
                public void run() {
                    WebtoolConsole console = (WebtoolConsole)App.getAppConsole();
                    console.showTab(TabsInterface.STR_TESTS);
                }
            });
            return null;
        }

        Test test = null;

        SerializationMessageCollector collector =
            new SerializationMessageCollector();
        // The collector is registered before loading so that messages raised during
        // deserialization are gathered. The finally block posts them and unregisters the collector
        // on every path, including the successful return.
        AppFeatureProvider.addAppFeature(collector);

        try {
            test = TestOpenUtil.load(f, new Trunk(f, app));
            return test;
        } catch (UnsupportedVersion uv) {
            // The same message is shown either way. Only the error message type depends on whether
            // the console is shown.
            if (App.showAppConsole()) {
                AppLogger.showMessage(WebtoolConstants.get(
                    "a.newer.version.is.needed.compound",
                    App.getAppName(),
                    f.getName()),
                    JOptionPane.ERROR_MESSAGE);
            } else {
                AppLogger.showMessage(WebtoolConstants.get(
                    "a.newer.version.is.needed.compound",
                    App.getAppName(),
                    f.getName()));
            }
            AppLogger.logException(uv);
        } catch (IOException io) {
            AppLogger.showMessage(WebtoolConstants.get(
                "unable.to.open.compound2",
                f.getName(),
                Util.getMessage(io)));
            AppLogger.logException(io);
        } catch (ClassNotFoundException cnf) {
            AppLogger.showMessage(WebtoolConstants.get(
                "unable.to.open.compound2",
                f.getName(),
                Util.getMessage(cnf)));
            AppLogger.logException(cnf);
        } catch (InterruptedException e) {
            return null;
        } finally {
            reportCollectorMessages(collector);
            App.getApp().removeFeature(collector);
        }
        return null;
    }

    /**
     * Opening tests requires the application lock.
     */
    public boolean requiresLock() {
        return true;
    }

    /**
     * Opens a file from the recent files list, or brings up its tab if it is
     * already open.
     */
    public boolean openRecentFile(BaseLocation file) {

        TestTreePanel pan = TestOpenUtil.getTestTreePanel(file);

        try {
            if (pan == null) {
                TestOpenUtil.load(file, new Trunk(file, app));
                return true;
            }

            pan.getTest();
            AppLogger.showMessage(WebtoolConstants.get(
                "file.is.already.compound", file.toString()));

            // bring up test tool
            final WebtoolConsole console = WebtoolApp.getWebtoolApp()
                .getWebtoolConsole();

            if (console != null) {
                SwingUtil.invokeSoonest(new Runnable(){
                    public void run() {
                        console.showTab(TabsInterface.STR_TESTS);
                    }
                });
            }

            // The result is true both for a fresh load and for a test that was already open. It is
            // false only when loading failed or was interrupted.
            return true;
        } catch (InterruptedException e) {
        } catch (IOException io) {
            // A load the user cancelled reaches here as an IOException caused by CancelException
            // and is dropped without a message.
            if (!(io.getCause() instanceof CancelException)) {
                AppLogger.showMessage(WebtoolConstants.get(
                    "unable.to.open.compound2", file.getName(),
                    io.getMessage()));
            }
        } catch (ClassNotFoundException cnf) {
            AppLogger.showMessage(WebtoolConstants.get(
                "unable.to.open.compound2",file.getName(),
                cnf.getMessage()));
        }

        return false;
    } // end of openRecentFile()

    /**
     * Moves the file to the front of the recent files list.
     */
    public void addRecentFile(BaseLocation file) {
        // Removing before inserting keeps each location in the list at most once. If the file is
        // not in the list, the remove does nothing. For a list of [a, b, c], adding b gives [b, a,
        // c].
        recentTests.remove(file);
        recentTests.add(0, file);
        WebtoolPreferences.trimRecentFiles(recentTests);
    } // end of addRecentFile()

    /**
     * Gets a test from a file (perform static IO)
     * @param testFile The test file. AppLogger.showMessage on failure.
     */
    public Test getTest(BaseLocation testFile) {
        Test test = null;
        SerializationMessageCollector collector =
            new SerializationMessageCollector();
        AppFeatureProvider.addAppFeature(collector);

        try {
            WebtoolApp app = WebtoolApp.getWebtoolApp();

            // Project files open only in MelriRix. Elsewhere a message is shown and null is
            // returned.
            if (WebProject.isProjectFile(testFile)) {
                if (!WebtoolApp.isMelriRix()) {
                    AppLogger.showMessage(WebtoolConstants.get(
                        "unable.to.open.compound6",
                        testFile.getName())
                        + '\n'
                        + WebtoolConstants.get(
                            "this.file.requires.melririx"));
                    return test;
                }
                WebProject project = WebProject.load(app, testFile);
                if (project != null) {
                    // Opening the project makes it the application's current project before its
                    // tests are read.
                    app.openProject(project, false);
                    test = project.getTests(false);
                    // A project without tests yields null, so the caller records an error for this
                    // file.
                    if (test == null) {
                        AppLogger.showMessage(WebtoolConstants.get(
                            "did.not.run.compound2",
                            testFile.getName()));
                    }
                }
            } else {
                test = TestOpenUtil.load(testFile, new Trunk(testFile, app));
                return test;
            }

        } catch (UnsupportedVersion uv) {
            String msg = WebtoolConstants.get("a.newer.version.is.needed.compound",
                    App.getAppName(),
                    testFile.getName());
            AppLogger.logUniqueMessage(collector, msg, uv);
        } catch (InterruptedException e) {
        } catch (CancelException ce) {
        } catch (IOException e) {
            AppLogger.logException(e);
            AppLogger.showMessage(WebtoolConstants.get(
                "unable.to.read.compound",
                testFile.getName()));
        } catch (ClassNotFoundException e) {
            AppLogger.logException(e);
            AppLogger.showMessage(WebtoolConstants.get(
                "unable.to.read.compound",
                testFile.getName()));
        } catch (Exception ex) {
            AppLogger.logException(ex);
        } catch (Error err) {
            AppLogger.logException(err);
        } finally {
            // if there are any collector messages, they are logged.
            reportCollectorMessages(collector);
            App.getApp().removeFeature(collector);
        }

        return test;
    } // end of getTest()

    /**
     * Empties the test suite cookies of the console test manager.
     */
    public void clearCookies() {
        ConsoleTestManager testManager =
            (ConsoleTestManager)AppFeatureProvider.getAppFeature(ConsoleTestManager.class);
        // This does nothing when no ConsoleTestManager is registered.
        if (testManager != null) {
            testManager.emptyTestSuiteCookies();
        }
    }

    /** Run a test.

        Get the options from args and run the test.
        @param additionalArgs Command line options.
    */
    public void runTest(List<String> additionalArgs) {
        try {
            runWithCliOptions(RunTestUtil.handleArgs(additionalArgs));
        } catch(IOException ioe) {
            AppLogger.showMessage(ioe.getMessage());
        }
    }

    /** Run a test with a cli options object.

        Get the reports from the test, send the report information
        to the report writers and write the reports.

        @param cliOptions
    */
    protected void runWithCliOptions(CliOptions cliOptions) {
        ReportWriterSummary reportSummary = new ReportWriterSummary();
        final BaseLocation testFile = cliOptions.getTestFile();
        // A missing or nonexistent test file is only reported with a message. Nothing is run and
        // no summary is written.
        if (testFile == null) {
            AppLogger.showMessage(STR_TEST_FILE_NOT);
        } else if (!testFile.exists()) {
            AppLogger.showMessage(WebtoolConstants.get("test.file.does.compound", testFile.getName()));
        } else {
            // In run-all mode each test gets its own XML report options derived from its location.
            // The shared cliOptions is overwritten for every iteration and restored after the
            // loop, so the summary uses the options the user gave.
            if (cliOptions.getRunAll()) {
                try {
                    List<ReportOptions> originalReportOptions = cliOptions.getReportOptions();
                    List<BaseFile> allTests = RunTestUtil.getAllTests(testFile, cliOptions.getIgnore());
                    ReportOptions ro;
                    for (BaseLocation loc : allTests) {
                        ro = ReportOptions.getXMLReportOptions(loc);
                        List<ReportOptions> reportOptionsList = new ArrayList<ReportOptions>();
                        reportOptionsList.add(ro);
                        cliOptions.setReportOptions(reportOptionsList);
                        AppLogger.showMessage(WebtoolConstants.get("running.compound", loc.getIdentifier()));
                        runTest(loc, cliOptions, reportSummary);
                    }
                    cliOptions.setReportOptions(originalReportOptions);
                    reportSummary.summarize(originalReportOptions, cliOptions);
                } catch (IOException ioe) {
                    AppLogger.showMessage(ioe.getMessage());
                }
            } else {
                runTest(testFile, cliOptions, reportSummary);
            }
        }
    }

    /** Run a test.

        Load the test and apply options.

        @param testFile Test to run.
        @param cliOptions Options set by the user.
        @param reportSummary Reports on the test run.

    */
    private void runTest(BaseLocation testFile, CliOptions cliOptions, ReportWriterSummary reportSummary) {
        Test test = getTest(testFile);
        if (test != null) {
            // Search and replace, host, environment and browser options are all applied before the
            // test runs.
            RunTestUtil.applySearchAndReplace(test, cliOptions);
            RunTestUtil.applyHostOptions(cliOptions);
            try {
                RunTestUtil.applyEnvironment(test, cliOptions);
            } catch(EnvironmentConfigurationException ece) {
                // Environment errors do not stop the run.
                AppLogger.showMessage(ece.getMessage());
                AppLogger.logException(ece);
            }
            RunTestUtil.applyBrowserOptions(test, cliOptions);
            runAndReport(test, cliOptions, reportSummary);
            // Environments are closed only after running and reporting are done.
            test.closeEnvironments();
        } else {
            // A test that could not be loaded is counted in the summary as not opened.
            reportError(reportSummary, testFile, cliOptions, false);
        }
    }

    /** Execute a test and generate all reports.

        @param test Test to execute.
        @param cliOptions Options from command line options.
        @param reportSummary Collects information about the run for
        the final report.
    */
    private void runAndReport(Test test, CliOptions cliOptions, ReportWriterSummary reportSummary) {

        TestExecutorOptions executorOptions = new TestExecutorOptions(cliOptions.getTestNameOptions(),
                cliOptions.getDataSourceRowOptions(),
                reportSummary);
        if (test instanceof TestSuite) {
            TestSuite suite = (TestSuite)test;
            // Errors as well as exceptions are caught, so in run-all mode one failing suite is
            // recorded and the remaining tests still run.
            try {
                TestExecutor.run(suite, null, executorOptions, null);
                TestExecutor.report(suite, cliOptions, reportSummary, null);
            } catch (Exception e) {
                reportError(reportSummary, test.getBaseLocation(), cliOptions, true);
                AppLogger.showMessage(STR_ENCOUNTERED_A_SERIOUS_PROBLEM + '\n' + e.getMessage());
                AppLogger.logException(e);
            } catch (Error e) {
                reportError(reportSummary, test.getBaseLocation(), cliOptions, true);
                AppLogger.showMessage(STR_ENCOUNTERED_A_SERIOUS_PROBLEM + '\n' + e.getMessage());
                AppLogger.logException(e);
            } finally {
                // Each suite's error view is closed only in run-all mode, so views do not pile up
                // across many tests. Cookies are cleared after every run, whether or not it
                // failed.
                if (cliOptions.getRunAll()) {
                    deleteErrorView(suite);
                }
                clearCookies();
            }
        } else {
            // Tests that are not a TestSuite are not run and get no summary entry.
            AppLogger.firewall("Test not executed. Expected \"test\" to be of type TestSuite.");
        }
    }

    /** Log an error.

        Called from multiple utility methods to report errors.

        @param rws Occurrence counts for the final summary.
        @param testFile File object for this test run.
        @param cliOptions Set by the user.
        @param opened Has the test file been opened?

    */
    private void reportError(ReportWriterSummary rws, BaseLocation testFile, CliOptions cliOptions, boolean opened) {
        rws.writeErrorSummary(testFile, cliOptions, opened);
    }

    /** Run a static test.

        Creates tests for the URL and runs them.

        @param url URL to hit.
        @param additionalArgs Parameters for the tests, etc.
        @param testType Test type.

    */
    public void runStaticTests(String url, List<String> additionalArgs, int testType) {
        TestSoapInterface soap = (TestSoapInterface)AppFeatureProvider.getAppFeature(TestSoapInterface.class);
        // The URL is checked before the arguments are parsed, so an unreachable URL reports only
        // its own message.
        if (URLUtil.validateURL(url)) {
            try {
                CliOptions cliOptions = RunTestUtil.handleArgs(additionalArgs);
                List<String> imports = null;
                BpelTestOptions bpelTestOptions = cliOptions.getBpelTestOptions();
                // Without BPEL options, imports stays null when the static tests are created.
                if(bpelTestOptions!=null) {
                    imports = bpelTestOptions.getImports();
                }
                runAndReport(soap.createStaticTests(url,testType, imports), cliOptions, new ReportWriterSummary());
            } catch(IOException ioe) {
                AppLogger.showMessage(ioe.getMessage());
            }
        } else {
            String message = new StringBuilder().append("URL, ")
                    .append(url)
                    .append(", is not accessible.")
                    .toString();
            AppLogger.showMessage(message);
        }
    }

    /**
     * The version number goes first and the superclass state second because readExternal reads
     * them in that order before it chooses a format. The layout written here is the one case 4
     * reads back.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        super.writeExternal(out);
        // Holding the lock keeps the size written and the number of elements written equal.
        // Otherwise a concurrent add or remove would leave the stream unreadable.
        synchronized (recentTests) {
            out.writeInt(recentTests.size(), "recentTestsSize");
            for (int i=0; i<recentTests.size(); i++) {
                recentTests.elementAt(i).writeOn(out);
            }
        }

    } // end of writeExternal()

    /**
     * Each case must read exactly the fields that writeExternal wrote for that version, in the
     * same order. Version 1 carries no plug-in or superclass state, so nothing beyond the version
     * number is consumed. Any version outside 1 to 4 raises UnsupportedVersion before the recent
     * list is touched.
     */
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {

        int version = in.readIntVersion();

        switch (version) {
        case 1:
            break;
        case 2:
            super.readExternal(in);
            synchronized (recentTests) {
                recentTests.addAll((List)in.readObject("recentTests"));
            }
            break;
        case 3:
            super.readExternal(in);
            int nRecent = in.readInt("recentTestsSize");
            synchronized (recentTests) {
                // Cases 3 and 4 replace the list, but case 2 appends to whatever is already in it.
                recentTests.removeAllElements();
                for (int i=0; i<nRecent; i++) {
                    // Version 3 stored plain path strings, so each one is turned back into a local
                    // BaseFile.
                    File testFile = new File(in.readUTF("test"));
                    recentTests.addElement(new BaseFile(testFile));
                }
            }
            break;
        case 4:
            super.readExternal(in);
            int nRecent2 = in.readInt("recentTestsSize");
            synchronized (recentTests) {
                recentTests.removeAllElements();
                for (int i=0; i<nRecent2; i++) {
                    recentTests.addElement(BaseLocation.readFrom(in));
                }
            }
            break;
        default:
            throw new UnsupportedVersion(version);
        }

        // Trimming runs for every accepted version, so an oversized list saved earlier is cut back
        // on load.
        WebtoolPreferences.trimRecentFiles(recentTests);

    } // end of readExternal()

    /**
     * Return the test tree panel which is on the top of the tab stack.
     */
    private TestTreePanel getCurrentTestTreePanel() {
        TestTreePanel ret = null;
        WebtoolConsole console = (WebtoolConsole)App.getAppConsole();
        if (console != null) {
            // The result is null when there is no console or when the selected tab is not a
            // TestTreePanelUsableProvider.
            Component c = console.getSelectedTab();
            if (c instanceof TestTreePanelUsableProvider) {
                ret = ((TestTreePanelUsableProvider)c).getPanel();
            }
        }
        return ret;
    }

    /**
     * Creates a new, empty test suite
     */
    public TestSuite createNewTestSuite() {
        // The new suite's name is the empty string.
        return createNewTestSuite("");
    }

    /**
     * Creates a new, empty test suite with the name parameter.
     */
    public TestSuite createNewTestSuite(String name) {
        TestSuite test = new TestSuite(name, null);
        test.show();

        return test;
    }

    /**
     * Adds menu items to the File menu
     */
    public void addMenuItems(Container menu) {

        TestTreePanel testTreePanel = getCurrentTestTreePanel();
        boolean enabled = (testTreePanel != null);
        boolean insideProject = false;

        // are we looking at a WebProject?
        if (testTreePanel != null) {
            Test aTest = testTreePanel.getTest();
            if (aTest != null && aTest instanceof TestSuite) {
                TestSuite suite = (TestSuite)aTest;
                if (suite.getParentBranch() instanceof WebProject) {
                    insideProject = true;
                }
            }
        }

        // Project commands appear only when the selected tab shows a suite whose parent branch is
        // a WebProject. Otherwise only Close appears, and it is disabled when no test tree panel
        // is selected.
        if (insideProject) {
            JMenuItem item = new JMenuItem(STR_CLOSE_PROJECT);
            item.setMnemonic('C');
            item.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        // close project
                        WebtoolApp.getWebtoolApp().closeProject(true);
                    }
                }
            );
            item.setEnabled(enabled);
            menu.add(item);

            item = new JMenuItem(STR_DELETE_ALL_TESTS);
            item.addActionListener(
                 new ActionListener() {
                     public void actionPerformed(ActionEvent event) {
                         WebtoolApp app = WebtoolApp.getWebtoolApp();
                         WebtoolConsole console = app.getWebtoolConsole();

                         int ret = JOptionPane.showConfirmDialog(console,
                                                             STR_DO_YOU_WANT,
                                                             STR_DELETE_TESTS,
                                                             JOptionPane.YES_NO_OPTION);
                         // In Swing, YES_OPTION equals OK_OPTION, so only Yes continues. No, or
                         // closing the dialog, leaves the tests untouched.
                         if (ret != JOptionPane.OK_OPTION) {
                             return;
                         }

                         theApp.getProject().clearTests();
                         console.showTab(TabsInterface.STR_PROJECT);
                     }
                 }
            );
            item.setEnabled(enabled);
            menu.add(item);
        } else {
            JMenuItem item = new JMenuItem(STR_CLOSE);
            item.setMnemonic('C');
            item.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            // close test tool
                            TestTreePanel pan = getCurrentTestTreePanel();
                            if (pan != null) {
                                pan.close();
                            }
                        }
                    });
           item.setEnabled(enabled);
           menu.add(item);
        }
    }

    /**
     * Return the name to be displayed for a project. Falls back to the
     * project file name, or "project" if no project file exists yet.
     */
    public static String getProjectDisplayString(WebProject project) {
        String name = project.getName();
        // The fallback order is the project name, then the project file's name, then the literal
        // "project".
        if (name == null) {
            if (project.getProjectFile() != null) {
                name = project.getProjectFile().getName();
            } else {
                name = PROJECT_KEY;
            }
        }
        return name;
    }

    /**
     * Opens the most recent test of the recent files list.
     */
    public boolean openMostRecentTest() {
        BaseLocation file = mostRecentTest();
        return file != null && openRecentFile(file);
    }

    public Hashtable<String, String> getGRSAttributesForTestSuite() {
        Test test = TestOpenUtil.getOpenTest();
        return test == null ? null : test.getGRSSettings().getGRSAttributes();
    }

    public BaseLocation getFileForTestSuite() {
        Test test = TestOpenUtil.getOpenTest();
        return test == null ? null : test.getBaseLocation();
    }

    public String getNameForTestSuite() {
        Test test = TestOpenUtil.getOpenTest();
        return test == null ? "" : test.getName();
    }

    public boolean isTestSuiteOpen() {
        return TestOpenUtil.getOpenTest() != null;
    }

    public void dataSourceNameChanged(String oldName, String newName) {
        Test test = TestOpenUtil.getOpenTest();
        if (test != null) {
            test.dataSourceNameChanged(oldName, newName);
        }
    }

    public Branch provideBranch() {
        return TestOpenUtil.getOpenTest();
    }

    /**
     * Checks what test is most recently open.
     * @return most recently open BaseLocation
     */
    public BaseLocation mostRecentTest() {
        // Because addRecentFile inserts at index 0, the first element is the latest file. The
        // result is null when the list is empty.
        if (recentTests == null || recentTests.size() == 0) {
            return null;
        } else {
            return recentTests.elementAt(0);
        }
    }

    /** Return the list of file filters. */
    public Vector getFileFilters() {
        Vector<FileFilter> results = new Vector<FileFilter>();
        ExtensionFileFilter filter = TestOpenUtil.createFileFilter();
        results.add(filter);
        return results;
    }

    public String getRecentCategory(boolean plural) {
        return plural ? PROJECTS_LABEL : PROJECT_LABEL;
    }

    public Vector getRecentFiles() {
        // The live list is returned, so callers see later changes and any changes they make affect
        // this plug-in's list.
        return recentTests;
    }

    private boolean supportStandaloneTests(App app) {
        // Do not support Standalone Tests in MelriRix
        return !StringUtil.startsWithIgnoreCase(app.getName(), MELRIRIX_NAME);
    }

    /**
     * Checks to see if it is ok to close the application.
     */
    public boolean isReadyToExit() {
        TestTreePanel panel = TestOpenUtil.getOpenTestTreePanel();
        // Exit is refused only when an open test tree panel reports that it is not ready to close.
        if (panel != null && !panel.isReadyToClose()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts as a traditional plug in.
     */
    public int getType() {
        return 1;
    }

    /** Report problems that were collected during de-serialization.

      @param collector
    */
    private void reportCollectorMessages(MessageCollector collector) {
        App app = App.getApp();

        // Collected messages are dropped when there is no application to post them to.
        if (app != null) {
            for (Message message : collector.getMessages()) {
                app.post(message);
            }
        }
    }

    /** Close the error view window for a suite.

        @param suite The suite for which to remove the error view.
    */
    private void deleteErrorView(TestSuite suite) {

        final ErrorView errorView = getErrorView(suite);

        if (errorView != null) {

            Runnable runnable = new Runnable(){
                public void run() {
                    errorView.close();
                }
            };

            try {
                // invokeAndWait closes the view on the event thread and blocks until it is gone.
                // Failures are only logged.
                SwingUtil.invokeAndWait(runnable);
            } catch (InvocationTargetException e1) {
                AppLogger.logException(e1);
            } catch (InterruptedException e2) {
                AppLogger.logException(e2);
            }
        }
    }

    /** Look up the error view.

        @param suite Given a test, find its error view.
        @return View corresponding to the test.
    */
    private ErrorView getErrorView(TestSuite suite) {

        ErrorView errorView = null;

        // The result is null when there is no result window manager or when the window registered
        // under the suite (not one found by its title, which an earlier run of the same file
        // shares) is not an ErrorView.
        ResultWindowManager manager = (ResultWindowManager)AppFeatureProvider.getAppFeature(ResultWindowManager.class);
        ResultWindow window = null;
        if (manager != null) {
            window = manager.getWindow(suite);
        }
        if (window instanceof ErrorView) {
            errorView = (ErrorView)window;
        }

        return errorView;
    }

}
