/*
 * Base JUnit fixture that drives the load-test application through its Swing GUI to create,
 * import, open and run enterprise load-test projects, then inspect their result windows, reports
 * and metrics. setUp starts the application once, when a subclass enables it. The start/stop
 * helpers launch external shell scripts and record in flags that tearDown must stop them. Most GUI
 * work is posted to the event thread through SwingUtil, and the test thread then sleeps in fixed
 * pause() steps or polls with WaitAction until the wizard or simulator reaches the state it
 * expects. Exceptions raised inside event-thread runnables are stored in delayedEx and rethrown on
 * the test thread.
 */
package webtool.loadtest.app.test;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ApplyableConfigurationNodePanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.BranchingWizardPanel;
import com.ellelia.gui.Console;
import com.ellelia.gui.LoadTestWindow;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.simulator.AgentGroupFactory;
import com.ellelia.simulator.Instance;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.SimulationOutputView;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.ProcessUtil;
import com.ellelia.util.ThreadUtil;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import webtool.app.WebtoolApp;
import webtool.environment.Environment;
import webtool.environment.gui.EnvironmentConfigurationPanel;
import webtool.environment.gui.EnvironmentNodeController;
import webtool.gui.MessageLog;
import webtool.gui.WebtoolPasswordDialog;
import webtool.gui.welcome.WelcomeWizardControlPanel;
import webtool.loadtest.LoadTestProjectCreator;
import webtool.loadtest.LoadTestTree;
import webtool.loadtest.MachinesNode;
import webtool.loadtest.app.LoadTestAppPlugIn;
import webtool.loadtest.app.test.util.RunUntilSuccessTestRunner;
import webtool.loadtest.app.test.wait.WaitAction;
import webtool.loadtest.app.test.wait.WaitActionRunnable;
import webtool.loadtest.sim.EltConfigNode;
import webtool.loadtest.sim.EltProjectFile;
import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestRunnableSaveableProperties;
import webtool.loadtest.sim.component.soatest.view.SoatestRunnableView;
import webtool.loadtest.sim.file.ReportFileOpener;
import webtool.loadtest.sim.view.LoadTestProfilesView;
import webtool.loadtest.sim.view.LoadTestReportView;
import webtool.loadtest.sim.view.LoadTestView;
import webtool.loadtest.sim.view.component.ComponentConfigurationView;
import webtool.loadtest.sim.view.tree.LoadTestProfilesNode;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;
import webtool.loadtest.tool.AbstractLoadTestTool;
import webtool.loadtest.tool.SimulatorBasedLoadTestTool;
import webtool.loadtest.wizard.ComponentProfileState;
import webtool.loadtest.wizard.GenericProfileState;
import webtool.loadtest.wizard.SoatestRunnableState;
import webtool.loadtest.wizard.view.GenericProfileStateView;
import webtool.loadtest.wizard.view.ProfileItemTableView;
import webtool.loadtest.wizard.view.SoatestRunnableStateView;

/**
 * Base test case class to test with an enterprise test project.
 */
public abstract class EltProjectTest extends RunUntilSuccessTestRunner {

    /**
     * Paths of test data, relative to the build root returned by FileUtil.findBLDROOT(); the
     * enterprise test folders all sit under this first base.
     */
    protected static final String NL_ELT_TEST_BASE = "tests/loadtester/enterpriselt"; //$NON-NLS-1$
    protected static final String NL_COMPONENT_TEST_BASE = "tests/loadtester/enterpriselt/components"; //$NON-NLS-1$
    protected static final String NL_REPORT_BASE = "tests/loadtester/enterpriselt/reports"; //$NON-NLS-1$
    protected static final String NL_MONITOR_BASE = "tests/loadtester/enterpriselt/monitors"; //$NON-NLS-1$
    protected static final String NL_SOATEST_TEST_BASE = "tests/loadtester/enterpriselt/components/SoatestRunnable"; //$NON-NLS-1$
    protected static final String NL_APP_TEST_BASE = "tests/loadtester/enterpriselt/app"; //$NON-NLS-1$
    protected static final String NL_ENGINE_TEST_BASE = "tests/loadtester/enterpriselt/engine"; //$NON-NLS-1$

    /**
     * Performance tests use a separate tree, outside the enterprisel t base above.
     */
    protected static final String NL_PERFORMANCE_TEST_BASE = "tests/loadtester/performance"; //$NON-NLS-1$
    protected static final String NL_SOATEST_PERFORMANCE_TEST_BASE = "tests/loadtester/performance/components/SoatestRunnable"; //$NON-NLS-1$

    /**
     * Passed as the -licenseserver argument in setUp unless the local.license system property is
     * set.
     */
    public static final String NL_LICENSE_SERVER = "license.example:2002"; //$NON-NLS-1$

    public static final int TIMEOUT_MINUTES = 15;

    /**
     * Static, so shared by every test instance in the JVM: setUp starts the application only when
     * a subclass has set setUpOnce to true and setUpCount is still 0, so later tests reuse the
     * running application.
     */
    static protected boolean setUpOnce = false;
    static protected int setUpCount = 0;

    /**
     * Assigned only by the setUp call that starts the application; instances created after that
     * keep null here.
     */
    protected WebtoolApp app;

    /**
     * Run length in seconds that runEltProject passes to runScenario.
     */
    protected int runDurationSec = 20;

    /**
     * Holds an exception caught inside a runnable on the event thread so the test thread can
     * rethrow it after invokeAndWait returns.
     */
    private Exception delayedEx;

    /**
     * Set by doStartServer and cleared by stopServer; tearDown uses it to decide whether the stop
     * script must run.
     */
    private boolean serverRunning = false;

    private boolean cmdRunning = false;

    private boolean timeout = false;

    private Throwable t;

    public EltProjectTest(String name) {
        super(name);
    }

    /**
     * Whether this test needs SOAP enabled in workflow.
     */
    public boolean needsSOAP() {
        // Defaults to true; subclasses override it to declare that they do not need SOAP.
        return true;
    }

    protected File findTestRoot() {
        // Project and report paths in this class are resolved with FileUtil.findBLDROOT()
        // directly, so overriding this method does not move them.
        return FileUtil.findBLDROOT();
    }

    /**
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
        // The superclass setup runs first, before the one-time application start below.
        super.setUp();
        // Nothing is started unless a subclass has set setUpOnce; with the default false the test
        // runs against whatever application is already up.
        if (setUpOnce) {
            if (setUpCount == 0) {
                // Raises the password dialog's wait limit to 20000 ms before startup.
                WebtoolPasswordDialog.MAX_WAIT_TIME_MILLIS = 20000;
                WebtoolApp.startup();
                String[] args = new String[] {
                    "-logex", "-config", "LoadTest.xml", "-licenseserver", NL_LICENSE_SERVER, "-licenseVus", "100000" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                };
                // With local.license set, the license server and virtual-user arguments are
                // dropped and only the config file is passed.
                if (System.getProperty("local.license") != null) { //$NON-NLS-1$
                    args = new String[] {
                        "-logex", "-config", "LoadTest.xml" //$NON-NLS-1$ //$NON-NLS-2$
                    };
                }
                // Only the exact value RELEASE switches the config from LoadTest.xml to
                // LoadTest.cfg; the local.license rule above is then applied again to the new
                // array.
                String testMode = System.getProperty("test.mode"); //$NON-NLS-1$
                if (testMode!=null && testMode.equals("RELEASE")) { //$NON-NLS-1$
                    args = new String[] {
                        "-logex", "-config", "LoadTest.cfg", "-licenseserver", NL_LICENSE_SERVER, "-licenseVus", "100000" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    };
                    if (System.getProperty("local.license") != null) { //$NON-NLS-1$
                        args = new String[] {
                            "-logex", "-config", "LoadTest.cfg" //$NON-NLS-1$ //$NON-NLS-2$
                        };
                    }
                }
                // Suppresses the Welcome wizard via its show preference so it cannot open over the
                // dialogs the tests drive.
                app = new WebtoolApp(args);
                // disable the 'Welcome' dialog
                AppPreferenceProvider.getShowDialogPreferenceProvider().setShown(
                        WelcomeWizardControlPanel.class.getName(), false);
                // Bumping the static counter makes every later setUp skip this block for the life
                // of the JVM.
                ++setUpCount;
            }
        }
    }

    protected void startServer() throws IOException, InterruptedException {
        doStartServer("run_junit_server.sh"); //$NON-NLS-1$
    }

    protected void startServerSp() throws IOException, InterruptedException {
        doStartServer("run_junit_server_sp.sh"); //$NON-NLS-1$
    }

    /**
     * Runs the given script from tests/loadtester/nightly and waits for it to exit, removing the
     * PID file first so an old one cannot linger; the command strings are relative, so the working
     * directory must be the build root.
     */
    protected void doStartServer(String serverScript) throws IOException, InterruptedException {
        try {
            // delete PID file just in case it already exists
            ProcessUtil.execAndWaitForProcess("rm ./run_junit_server.pid"); //$NON-NLS-1$
            // start the server process
            int exitValue = ProcessUtil.execAndWaitForProcess(
                    "sh ./tests/loadtester/nightly/" + serverScript);
            // A non-zero exit fails the test with the code in the message.
            assertEquals("run_junit_server.sh returned exit code " + exitValue, 0, exitValue);
            // give it time to really start up
            Thread.sleep(30 * 1000);
        }
        finally {
            // Set in finally, so even a failed start or failed assertion leaves the flag on and
            // tearDown still runs the stop script.
            serverRunning = true;
        }
    }

    /**
     * Does nothing unless a start was attempted; the flag is cleared in finally even if the script
     * throws, so the stop runs at most once.
     */
    protected void stopServer() throws IOException, InterruptedException {
        if (serverRunning) {
            try {
                ProcessUtil.execAndWaitForProcess(
                        "sh ./tests/loadtester/nightly/run_junit_server.sh");
            }
            finally {
                serverRunning = false;
            }
        }
    }

    /**
     * Same pattern as doStartServer for the command-line runner, passing cmdFileName as the script
     * argument and waiting 60 s instead of 30 s after a zero exit code.
     */
    protected void startCmdRun(String cmdFileName) throws IOException, InterruptedException {
        try {
            // delete PID file just in case it already exists
            ProcessUtil.execAndWaitForProcess("rm ./run_junit_cmd.pid"); //$NON-NLS-1$
            // start the command process
            int exitValue = ProcessUtil.execAndWaitForProcess(
                    "sh ./tests/loadtester/nightly/run_junit_cmd.sh " + cmdFileName);
            // Fails the test on any non-zero exit code, naming the code.
            assertEquals("run_junit_cmd.sh returned exit code " + exitValue, 0, exitValue);
            // give it time to really start up
            Thread.sleep(60 * 1000);
        }
        finally {
            // Set even when the script fails, so stopCmdRun still runs in tearDown.
            cmdRunning = true;
        }
    }

    /**
     * Runs the command script without arguments only when a start was attempted, and clears the
     * flag in finally.
     */
    protected void stopCmdRun() throws IOException, InterruptedException {
        if (cmdRunning) {
            try {
                ProcessUtil.execAndWaitForProcess(
                        "sh ./tests/loadtester/nightly/run_junit_cmd.sh");
            }
            finally {
                cmdRunning = false;
            }
        }
    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        // The superclass teardown runs before the external processes are stopped; the server is
        // stopped before the command runner.
        super.tearDown();
        stopServer();
        stopCmdRun();
    }

    protected void createNewProject() throws Exception {
        // Defaults to one profile and no component selection.
        createNewProject(false);
    }

    protected void createNewProject(boolean multipleProfiles) throws Exception {
        createNewProject(multipleProfiles, null);
    }

    /**
     * The wizard is launched on its own thread and this method then polls until WizardDialog
     * reports a current wizard. With a componentName it selects that branch and presses Next; with
     * multipleProfiles it adds three profiles; it then finishes the wizard on the event thread and
     * asserts that the wizard closed and a load-test tree exists.
     */
    protected void createNewProject(boolean multipleProfiles, String componentName) throws Exception {
        // open new project wizard
        new Thread(new Runnable() {
            public void run() {
                LoadTestProjectCreator creator = new LoadTestProjectCreator();
                creator.doWizard();
            }
        }).start();

        // WaitAction polls done() until it returns true.
        new WaitAction().wait(new WaitActionRunnable() {

            public boolean done() {
                if (WizardDialog.getCurrentWizard() != null) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Fails here if no wizard became current.
        WizardDialog wizard = WizardDialog.getCurrentWizard();
        assertNotNull(wizard);

        // Null keeps the wizard's default component branch and skips the extra Next.
        if (componentName != null) {
            // step through wizard until component name found
            selectComponent(wizard, componentName);
            // give the wizard some time to catch up
            pause();
            wizard.next();
            // give the wizard some time to catch up
            pause();
        }

        // When false, the wizard is finished directly from whatever state it is in.
        if (multipleProfiles) {
            // step through wizard for profile initialization
            initProfiles(wizard);
        }

        // finish wizard, apply to active config

        SwingUtil.invokeAndWait(new Runnable() {
            public void run() {
                wizard.finish();
                // The plug-in may be null, in which case only the wizard is finished and no
                // project actions are refreshed.
                LoadTestAppPlugIn plugin = LoadTestAppPlugIn.getPlugIn();
                if (plugin != null) {
                    plugin.updateConfigProjectActions();
                }
            }
        });
        // give the wizard some time to catch up
        pause();
        // Finishing must close the wizard, so no wizard may still be current after the pause.
        assertNull(WizardDialog.getCurrentWizard());
        LoadTestTree tree = LoadTestTreeUtil.getLoadTestTree();
        assertNotNull(tree);
    }

    /**
     * Reaches the SOAtest runnable view through the selected Profiles node, then sets the project
     * file on the event thread and pauses; the casts fail unless the current component is a
     * SOAtest runnable.
     */
    protected void setSOAtestProject(final File tstFile) throws Exception {
        // first select the profiles child
        EltTestUtil.selectProfilesNode();
        final LoadTestProfilesView ltProfilesView = (LoadTestProfilesView) EltTestUtil
                .getCurrentConfigurationView();
        final ComponentConfigurationView ccView = ltProfilesView.getConfigView();
        final SoatestRunnableView stRunnableView =
            (SoatestRunnableView)ccView.getRunnableConfigView();

        SwingUtil.invokeAndWait(new Runnable() {
            public void run() {
                stRunnableView.setSOAtestProject(tstFile, false);
            }
        });
        pause();
    }

    /**
     * Picks the first ComponentProfileState among the current state's successors whose description
     * contains componentName as a substring, e.g. "Soatest" would match a description such as
     * "Soatest Runnable". If none matches, nothing is selected and the wizard keeps its default
     * branch.
     */
    protected void selectComponent(WizardDialog wizard, String componentName) {
        WizardModel wizModel = wizard.getWizardModel();
        WizardModelState state = wizModel.getCurrentState();
        BranchingWizardPanel wizPanel = (BranchingWizardPanel) wizard.getCurrentPanel();
        for (WizardModelState next : state.getNextStates()) {
            if (!(next instanceof ComponentProfileState)) {
                continue;
            }
            ComponentProfileState cps = (ComponentProfileState) next;
            // indexOf is case-sensitive, so the name must appear in the description with the same
            // case.
            if (cps.getDescription().indexOf(componentName) >= 0) {
                wizPanel.selectState(cps);
                break;
            }
        }
    }

    /**
     * Presses Next twice, waiting after each until the model's current state is exactly
     * SoatestRunnableState and then GenericProfileState, adds three named profiles with a pause
     * after each, and presses Next once more.
     */
    protected void initProfiles(WizardDialog wizard) throws Exception {
        final WizardModel wizModel = wizard.getWizardModel();

        // Press next to advance to SoatestRunnableState
        wizard.next();

        // The check compares exact classes, so a subclass of the expected state would never end
        // the wait.
        new WaitAction().wait(new WaitActionRunnable() {

            public boolean done() {
                WizardModelState stateCheck = wizModel.getCurrentState();
                if (stateCheck != null
                        && stateCheck.getClass().equals(SoatestRunnableState.class)) {
                    return true;
                }
                return false;
            }
        });

        // Press next to advance to GenericProfileState

        wizard.next();

        // Waits for the exact GenericProfileState class before any profiles are added.
        new WaitAction().wait(new WaitActionRunnable() {

            public boolean done() {

                WizardModelState stateCheck = wizModel.getCurrentState();
                if (stateCheck != null
                        && stateCheck.getClass().equals(GenericProfileState.class)) {
                    return true;
                }
                return false;
            }
        });

        // Re-checks the state after waiting so a mismatch fails with both class names in the
        // message.
        WizardModelState state = wizModel.getCurrentState();
        assertTrue("Expected class " + GenericProfileState.class.getName() + " but got class "
                + state.getClass().getName(), state.getClass().equals(GenericProfileState.class));
        GenericProfileState profilesState = (GenericProfileState) state;
        // createContainer is called with null and its item table is used to add the profiles.
        GenericProfileStateView profilesStateView = (GenericProfileStateView) profilesState
                .createContainer(null);
        ProfileItemTableView tableView = profilesStateView.getItemView();

        final String NL_PROFILE_1 = "Test Profile 1"; //$NON-NLS-1$
        final String NL_PROFILE_2 = "Test Profile 2"; //$NON-NLS-1$
        final String NL_PROFILE_3 = "Test Profile 3"; //$NON-NLS-1$

        // give the wizard some time to catch up
        pause();
        // Each profile is created by AgentGroupFactory with a null second argument, one per pause.
        tableView.addItem(AgentGroupFactory.createNamedProfile(NL_PROFILE_1, null));
        // give the wizard some time to catch up
        pause();
        tableView.addItem(AgentGroupFactory.createNamedProfile(NL_PROFILE_2, null));
        // give the wizard some time to catch up
        pause();
        tableView.addItem(AgentGroupFactory.createNamedProfile(NL_PROFILE_3, null));
        // give the wizard some time to catch up
        pause();

        // Press next to advance to the next state
        wizard.next();
        // give the wizard some time to catch up
        pause();
    }

    /**
     * Names ending in .lt or .LT are opened as load-test projects on the event thread; any other
     * path is imported as a SOAtest project through the new-project wizard. The method then
     * rethrows any stored exception, waits 10 s and asserts that the message log is empty.
     */
    protected void openProject(final String projectPath) throws Exception {
        // give the wizard some time to catch up
        pause();
        // check if this is already a lt project
        final String NL_LT = ".lt"; //$NON-NLS-1$
        // Only these two cases are recognised; a mixed-case suffix such as .Lt goes to the import
        // path.
        if (projectPath.endsWith(NL_LT) || projectPath.endsWith(NL_LT.toUpperCase())) {
            SwingUtil.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        loadEltProject(projectPath);
                    }
                    catch (Exception ex) {
                        // An exception cannot cross invokeAndWait, so it is stored and rethrown
                        // below on the test thread.
                        delayedEx = ex;
                    }
                }
            });
        }
        else {
            importSoatest55Project(projectPath);
        }
        // The field is not cleared here, so an exception stored by an earlier step on this
        // instance is also rethrown.
        if (delayedEx != null) {
            throw delayedEx;
        }
        // Fixed 10 s delay before the message log is read.
        Thread.sleep(10*1000);
        checkNoMessages();
    }

    /**
     * Opens a report file relative to the build root and returns whatever the opener produces.
     */
    protected Object openReport(String reportPath) throws Exception {
        ReportFileOpener reportOpener = new ReportFileOpener(true);
        File reportFile = new File(FileUtil.findBLDROOT(), reportPath);
        return reportOpener.openFile(new BaseFile(reportFile));
    }

    /**
     * Selects the raw-output view of the topmost report window, waits for that selection's worker
     * thread, then writes the report in binary form for the selected interval.
     */
    protected void saveReport(String reportPath) throws Exception {
        File reportFile = new File(FileUtil.findBLDROOT(), reportPath);
        // The written file is removed when the JVM exits.
        reportFile.deleteOnExit();

        LoadTestReportView reportView = getTopReportView();
        SimulationOutputView outputView = reportView.getSimOutputView();
        // selectView returns a worker thread; joining it makes sure the view switch has finished
        // before writing.
        Thread worker = outputView.selectView(outputView.getRawOutputView().getTitle());
        worker.join();
        pause();

        // Writes only the interval currently selected in the report view.
        reportView.writeBinary(reportFile, reportView.getSelectedInterval());
    }

    /**
     * Reads the application message log, clears it, then asserts the text was null or empty;
     * clearing first means the next check starts from an empty log even when this one fails.
     */
    protected void checkNoMessages() {
        MessageLog messages = WebtoolApp.getWebtoolApp().getWebtoolConsole().getMessageLog(false);
        String messagesText = messages.getText();
        messages.clear();
        assertTrue(messagesText == null
                || (messagesText != null && messagesText.length() == 0));
    }

    /**
     * Passes the class name and uses the defaults removeInstances true and unverifiedMode false.
     */
    protected void runEltProject(String projectPath, Class<?> expectedComponentClass,
            String expectedSoaTestProject, boolean ignoreMetrics) throws Exception {
        runEltProject(projectPath, expectedComponentClass.getName(), expectedSoaTestProject,
                ignoreMetrics, true, false);
    }

    protected void runEltProject(String projectPath, String expectedComponentClassName,
            String expectedSoaTestProject, boolean ignoreMetrics) throws Exception {
        runEltProject(projectPath, expectedComponentClassName, expectedSoaTestProject,
                ignoreMetrics, true, false);
    }

    /**
     * Opens the project, asserts the configured component's class name, optionally checks the
     * SOAtest project path, adjusts instances, then runs the first scenario for runDurationSec and
     * checks metrics unless ignoreMetrics is true.
     */
    protected void runEltProject(String projectPath, String expectedComponentClassName,
            String expectedSoaTestProject, boolean ignoreMetrics, boolean removeInstances,
            boolean unverifiedMode) throws Exception {
        openProject(projectPath);

        SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();
        ComponentFactory cf = config.getComponentFactory();
        SimRunnable sr = cf.getComponent();
        // Compares fully qualified class names of the component made by the current
        // configuration's factory.
        assertEquals(sr.getClass().getName(), expectedComponentClassName);

        // A non-null expected project requires the component to be a SoatestRunnable, and its
        // stored project path must end with the given string.
        if (expectedSoaTestProject != null) {
            SoatestRunnable str = (SoatestRunnable) sr;
            SoatestRunnableSaveableProperties props = str.getSoatestSaveableProperties();
            String soaTestProjectPath = props.getSoatestProjectFilePath();
            assertTrue(soaTestProjectPath.endsWith(expectedSoaTestProject));
        }

        // Replaces the master instance properties with a new master InstanceInfo carrying
        // ExecutionMode(1).
        if (unverifiedMode) {
            ExecutionMode execMode = new ExecutionMode(1);
            InstanceInfo ii = InstanceInfo.createMasterInstance();
            ii.setExecMode(execMode);
            config.updateInstanceProperties(ii);
        }

        // Drops every active instance except the master, using the iterator's remove so the list
        // is changed during the walk.
        if (removeInstances) {
            Iterator<Instance> i = config.getActiveInstances().iterator();
            while (i.hasNext()) {
                Instance inst = i.next();
                if (!inst.getInfo().isMasterInstance()) {
                    i.remove();
                }
            }
        }
        // Only the first scenario is run; the configuration must hold at least one.
        Scenario scenario = (Scenario) config.getScenarios().elementAt(0);

        runScenario(scenario, runDurationSec);
        // Metrics are checked only after runScenario has waited for the simulator's state to reach
        // 50.
        if (!ignoreMetrics) {
            checkMetrics();
        }
    }

    /**
     * Walks the simulator's metric descriptors and throws for the first metric whose status is
     * false, naming it.
     */
    protected void checkMetrics() throws Exception {
        SimulationOutput output = Simulator.instance().getOutput();
        Vector<QOSMetric> metrics = output.getDescriptor().getMetrics();

        for (QOSMetric metric : metrics) {
            // Any metric whose name contains this text is skipped whatever its status.
            if (metric.getName().indexOf("Check Remote Machine") >= 0) {
                // ignore this metric
                continue;
            }
            // Stops at the first failure, so later failing metrics are not reported.
            if (!metric.getStatus()) {
                throw new Exception("Metric " + metric.getName() + " failed.");
            }
        }
    }

    /**
     * Defaults to a 20 s run with no forced stop.
     */
    protected void runProject(String projectPath) throws Exception {
        runProject(projectPath, 20);
    }

    protected void runProject(String projectPath, int durationSec) throws Exception {
        runProject(projectPath, durationSec, -1);
    }

    /**
     * A forcedStopDelay of zero or less means no forced stop.
     */
    protected void runProject(String projectPath, int durationSec, int forcedStopDelay) throws Exception {
        openProject(projectPath);
        runFirstScenario(durationSec, forcedStopDelay);
    }

    protected void runFirstScenario(int durationSec) throws Exception {
        runFirstScenario(durationSec, -1);
    }

    /**
     * Runs the first scenario of the current configuration; the configuration must hold at least
     * one.
     */
    protected void runFirstScenario(int durationSec, int forcedStopDelay) throws Exception {
        SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();
        Scenario scenario = (Scenario) config.getScenarios().elementAt(0);

        runScenario(scenario, durationSec, forcedStopDelay);
    }

    /**
     * Runs every scenario whose name equals scenarioName, one after another; if none matches,
     * nothing runs and no error is raised.
     */
    protected void runScenario(String scenarioName, int durationSec) throws Exception {
        SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();
        Iterator<Scenario> i = config.getScenarios().iterator();
        while (i.hasNext()) {
            Scenario s = i.next();
            // equals is exact and case-sensitive.
            if (s.getName().equals(scenarioName)) {
                runScenario(s, durationSec);
            }
        }
    }

    protected void runScenario(Scenario scenario, int durationSec) throws Exception {
        runScenario(scenario, durationSec, -1);
    }

    /**
     * Sets the run length through a system property, optionally starts a watcher thread that
     * forces a stop, starts the run through BatchExecutor, then blocks until the simulator's state
     * is 50.
     */
    protected void runScenario(Scenario scenario, int durationSec, int forcedStopDelay) throws Exception {
        // The property is JVM-wide and is only written for positive durations, so a zero or
        // negative value keeps whatever an earlier run set.
        if (durationSec > 0) {
            System.setProperty("load.test.duration.sec", //$NON-NLS-1$
                    String.valueOf(durationSec));
        }

        // just to be safe
        pause();
        AbstractLoadTestTool ltTool = new SimulatorBasedLoadTestTool();
        // The watcher starts before the run so it can see the simulator reach state 40.
        if (forcedStopDelay > 0) {
            runStopThread(forcedStopDelay);
        }
        // The wait below relies on this call starting the run so the state changes.
        BatchExecutor.apply(ltTool, scenario);

        // just to be safe
        pause();

        // poll the simulator state once per second until it reaches state 50
        Object wait = new Object();
        synchronized (wait) {
            // There is no time limit, so a run that never reaches this state blocks the test.
            while (Simulator.instance().getState() != 50) {
                wait.wait(1000);
            }
        }
    }

    /**
     * Starts a thread that polls the simulator state once a second until it is 40, then sleeps
     * forcedStopDelay + 1 seconds and calls stopForced; for a delay of 5 the stop comes 6000 ms
     * after state 40 is seen.
     */
    private void runStopThread(final int forcedStopDelay) {
        new Thread(new Runnable() {
            public void run() {
                Simulator sim = Simulator.instance();
                Object wait = new Object();
                // wait until the simulator reaches state 40
                synchronized (wait) {
                    // Interrupts are swallowed, so the thread keeps polling until the state is 40.
                    while (sim.getState() != 40) {
                        try {
                            wait.wait(1000);
                        }
                        catch (InterruptedException e) {
                            // keep waiting
                        }
                    }
                }
                try {
                    // The extra second is added to the requested delay.
                    Thread.sleep((forcedStopDelay+1)*1000);
                }
                catch (InterruptedException e) {
                }
                sim.stopForced();
            }
        }).start();
    }

    /**
     * Raises each result window in turn and waits 5 s after each until a LoadTestReportView is
     * found; returns null if none exists.
     */
    public LoadTestReportView getReportView() throws Exception {
        Console console = WebtoolApp.getWebtoolApp().getConsole();
        ResultWindowManager rwm = console.getResultWindowManager();
        LoadTestReportView ltReportView = null;
        Iterator<ResultWindow> i = rwm.iterator();
        while (i.hasNext()) {
            ResultWindow rw = (ResultWindow) i.next();
            rwm.raise(rw);
            // The 5 s wait applies to every window raised, so three windows before the report add
            // 15 s.
            Thread.sleep(5000);
            if (rw instanceof LoadTestReportView) {
                ltReportView = (LoadTestReportView) rw;
                break;
            }
        }
        return ltReportView;
    }

    /**
     * Polls until the window manager's top window is a LoadTestReportView and returns it.
     */
    public LoadTestReportView getTopReportView() throws Exception {
        final Console console = WebtoolApp.getWebtoolApp().getConsole();
        final ResultWindowManager rwm = console.getResultWindowManager();
        new WaitAction().wait(new WaitActionRunnable() {
            public boolean done() {
                return rwm.top(null) instanceof LoadTestReportView;
            }
        });
        // Reads the top window again; the cast relies on no other window having come to the top
        // since the wait ended.
        return (LoadTestReportView) rwm.top(null);
    }

    /**
     * Polls until a load-test progress window exists, then looks it up once more and returns its
     * view.
     */
    public LoadTestView getProgressView() throws Exception {
        final Console console = WebtoolApp.getWebtoolApp().getConsole();
        final ResultWindowManager rwm = console.getResultWindowManager();

        new WaitAction().wait(new WaitActionRunnable() {
            public boolean done() {
                if (attemptLoadTestView(rwm) != null) {
                    return true;
                }
                else {
                    return false;
                }
            }
        });
        return attemptLoadTestView(rwm);
    }

    /**
     * Returns the component of the first LoadTestWindow as a LoadTestView and raises that window,
     * or null when there is none.
     */
    private LoadTestView attemptLoadTestView(ResultWindowManager rwm) {

        LoadTestView ltView = null;
        Iterator<ResultWindow> i = rwm.iterator();
        while (i.hasNext()) {
            ResultWindow rw = (ResultWindow) i.next();
            if (rw instanceof LoadTestWindow) {
                // The cast requires the window's component to be a LoadTestView.
                ltView = (LoadTestView) ((LoadTestWindow) rw).getComponent();
                rwm.raise(rw);
                break;
            }
        }
        return ltView;
    }

    /**
     * This method is used to load .tst files
     */
    protected void importSoatest55Project(String relativePath) throws Exception {
        // The path is resolved against the build root and must exist.
        File projectFile = new File(FileUtil.findBLDROOT(), relativePath);
        assertTrue("soatest project file does not exist: " + projectFile.getAbsolutePath(),
                projectFile.exists());
        WizardDialog wizard = null;
        pause();
        wizard = WizardDialog.getCurrentWizard();

        // A wizard that is already open is reused; otherwise the project wizard is started on the
        // event thread without blocking.
        if (wizard == null) {
            SwingUtil.invokeSoonest(new Runnable() {
                public void run() {
                    LoadTestProjectCreator creator = new LoadTestProjectCreator();
                    creator.doWizard();
                }
            });
        }

        // give the wizard some time to catch up
        pause();

        // Up to 10 checks with a 3 s pause each, so about 30 s for a wizard to appear.
        int maxAttempts = 10;

        for (int attempts = 0; wizard == null && attempts < maxAttempts; ++attempts) {
            wizard = WizardDialog.getCurrentWizard();
            pause();
        }

        assertNotNull(wizard);

        wizNext(wizard);

        // give the wizard some time to catch up
        pause();

        // After the first Next the current panel must be the SOAtest step; the cast fails
        // otherwise.
        SoatestRunnableStateView stStateView = (SoatestRunnableStateView) wizard.getCurrentPanel();
        stStateView.getPathField().setText(projectFile.getAbsolutePath());

        // give the wizard some time to catch up
        pause();

        wizNext(wizard);

        // give the wizard some time to catch up
        pause();

        // Finish is posted without waiting, so the pause that follows gives it time to run.
        wizFinish(wizard);

        // give the wizard some time to catch up
        pause();
    }

    /**
     * Presses Next on the event thread and blocks until it has run.
     */
    protected void wizNext(final WizardDialog wizard) throws Exception {
        SwingUtil.invokeAndWait(new Runnable() {
            public void run() {
                wizard.next();
            }
        });
    }

    /**
     * Posts finish to the event thread and returns at once without waiting for it.
     */
    protected void wizFinish(final WizardDialog wizard) {
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                wizard.finish();
            }
        });
    }

    /**
     * This method is used to load .lt files
     */
    protected void loadEltProject(String relativePath) throws Exception {
        // Opens the .lt file through the plug-in unless it is the project already open.
        File projectFile = new File(FileUtil.findBLDROOT(), relativePath);

        assertTrue("load test project file does not exist: " + projectFile.getAbsolutePath(),
                projectFile.exists());

        BaseFile projectBaseFile = new BaseFile(projectFile);
        LoadTestAppPlugIn plugIn = LoadTestAppPlugIn.getPlugIn();
        if (plugIn != null) {
            boolean alreadyOpen = false;
            EltProjectFile eltProjectFile = plugIn.getEltProjectFile();
            // Absolute paths are compared, so the same file reached by another relative path
            // counts as already open.
            if (eltProjectFile != null && eltProjectFile.getFile() != null) {
                File openProjectFile = eltProjectFile.getFile();
                if (openProjectFile.getAbsolutePath().equals(projectFile.getAbsolutePath())) {
                    alreadyOpen = true;
                }
            }
            // With no plug-in, nothing is opened and no error is raised.
            if (!alreadyOpen) {
                plugIn.openFile(projectBaseFile);
            }
        }
    }

    /**
     * Reaches the SOAtest runnable view through the Profiles node, then on the event thread opens
     * its environments tab and activates every environment whose name equals envName; exceptions
     * are stored and rethrown here.
     */
    protected void setEnvironment(final String envName) throws Exception {
        // first select the profiles child
        EltTestUtil.selectProfilesNode();
        final LoadTestProfilesView ltProfilesView =
            (LoadTestProfilesView) EltTestUtil.getCurrentConfigurationView();
        final ComponentConfigurationView ccView = ltProfilesView.getConfigView();
        final SoatestRunnableView stRunnableView =
            (SoatestRunnableView)ccView.getRunnableConfigView();

        SwingUtil.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // Both panels are looked up among direct children only, first the environment
                    // panel in the tab, then the applyable panel inside it.
                    JPanel envPanel = (JPanel) stRunnableView
                            .selectTab(SoatestRunnableView.STR_ENVIRONMENTS);
                    EnvironmentConfigurationPanel envConfigPanel =
                        (EnvironmentConfigurationPanel)getComponentFromPanel(envPanel,
                                    EnvironmentConfigurationPanel.class);
                    ApplyableConfigurationPanel apConfigPanel =
                        (ApplyableConfigurationPanel)getComponentFromPanel(
                                    envConfigPanel, ApplyableConfigurationPanel.class);
                    // A missing applyable panel raises IllegalStateException, which is stored like
                    // any other exception.
                    if (apConfigPanel != null) {
                        ApplyableConfigurationNodePanel apNodePanel = apConfigPanel.getNodePanel();
                        EnvironmentNodeController enc =
                            (EnvironmentNodeController) apNodePanel.getNodeController();
                        Iterator<Environment> envI =
                            enc.getEnvConfiguration().getEnvironments().iterator();
                        while (envI.hasNext()) {
                            Environment env = (Environment) envI.next();
                            // Each environment with a matching name is selected and made active;
                            // if none matches, nothing changes and no error is raised.
                            if (env.getName().equals(envName)) {
                                enc.selectEnvironment(env);
                                enc.setActive();
                            }
                        }
                    }
                    else {
                        throw new IllegalStateException();
                    }
                }
                catch (Exception e) {
                    delayedEx = e;
                }
            }
        });

        // Rethrows the exception stored on the event thread so the test fails on its own thread.
        if (delayedEx != null) {
            throw delayedEx;
        }

        // give the wizard some time to catch up
        pause();
    }

    /**
     * Searches only the panel's direct children for one whose class, or any superclass, has the
     * same name as type; interfaces are not checked. When several match, the last one wins;
     * returns null when none does and throws for a null panel.
     */
    protected Component getComponentFromPanel(JPanel panel, Class<?> type) throws Exception {
        if (panel == null) {
            throw new IllegalArgumentException();
        }
        Component c = null;
        Component[] components = panel.getComponents();
        for (int i = 0; i < components.length; i++) {
            Class<?> compClass = components[i].getClass();
            // Classes are compared by name, not identity.
            if ((compClass.getName().equals(type.getName()))) {
                c = components[i];
            }
            else {
                // check superclass to see if we've found it
                boolean done = false;
                // Walks up the superclass chain until a name matches or Object's null superclass
                // ends the loop.
                while (!done) {
                    Class<?> superClass = compClass.getSuperclass();
                    if (superClass != null) {
                        if (superClass.getName().equals(type.getName())) {
                            done = true;
                            c = components[i];
                        }
                    }
                    else {
                        done = true;
                    }
                    compClass = superClass;
                }
            }
        }
        // A null result makes the next getComponentFromPanel call with it throw
        // IllegalArgumentException.
        return c;
    }

    /**
     * Posts a new-profile request on the Profiles node to the event thread, waits one pause, then
     * posts finish on whatever wizard is current.
     */
    protected void addProfile() throws Exception {
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                LoadTestProfilesNode profilesNode =
                        (LoadTestProfilesNode) EltTestUtil.getProfilesNode();
                if (profilesNode != null) {
                    EltConfigNode eltNode = LoadTestTreeUtil.getEltConfigNode();
                    // The new profile is created for the current configuration node.
                    profilesNode.newProfile(eltNode);
                }
                else {
                    assertNotNull(profilesNode);
                }
            }
        });

        // give the wizard some time to catch up
        pause();

        // Finish is posted without waiting and no pause follows, so callers must wait before
        // checking the result.
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                WizardDialog.getCurrentWizard().finish();
            }
        });
    }

    /**
     * Posts adding the machine to the event thread and returns at once, without any pause.
     */
    protected void addMachine(final InstanceInfo ii) throws Exception {
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                MachinesNode machinesNode = (MachinesNode) EltTestUtil.getMachinesNode();
                if (machinesNode != null) {
                    EltConfigNode eltNode = LoadTestTreeUtil.getEltConfigNode();
                    machinesNode.addMachine(eltNode, ii);
                }
                else {
                    assertNotNull(machinesNode);
                }
            }
        });
    }

    /**
     * Base pause length in ms used by both pause methods.
     */
    public static final int DEFAULT_PAUSE_MS = 3000;

    protected void pause() {
        ThreadUtil.sleep(DEFAULT_PAUSE_MS);
    }

    protected void pause(int count) {
        // Sleeps count times the base pause, e.g. count 4 gives 12000 ms.
        ThreadUtil.sleep(count * DEFAULT_PAUSE_MS);
    }
}
