package webtool.loadtest;

import com.ellelia.app.App;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.file.FileOpener;
import com.ellelia.gui.Console;
import com.ellelia.gui.DetailedMessageDialog;
import com.ellelia.gui.LoadTestWindow;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.loadtest.component.example.composite.CompositeRunnable;
import com.ellelia.password.LoadTestLicense;
import com.ellelia.password.Password;
import com.ellelia.plugin.PlugIn;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.reporting.Test;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.License;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimStartStopRunnable;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorObserver;
import com.ellelia.simulator.SimulatorPreferences;
import com.ellelia.simulator.Status;
import com.ellelia.simulator.UnresolvedReferenceException;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.component.ComponentResourceLocations;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.FileSimulationOutput;
import com.ellelia.simulator.output.JDBCSourceFactory;
import com.ellelia.simulator.output.OutputSnapshot;
import com.ellelia.simulator.output.OutputSnapshotFactory;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.SimulationOutputException;
import com.ellelia.simulator.output.SimulationOutputManager;
import com.ellelia.simulator.output.raw.FileRawOutput;
import com.ellelia.simulator.output.raw.NullRawOutput;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.raw.RawOutputException;
import com.ellelia.simulator.output.view.AbstractOutputViewConfig;
import com.ellelia.simulator.remote.RemoteConfiguration;
import com.ellelia.simulator.startup.InstancesInitTask;
import com.ellelia.simulator.startup.StartUpException;
import com.ellelia.simulator.startup.StartUpManager;
import com.ellelia.simulator.startup.view.StartUpManagerProgressView;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.SimulatorStoppingDialog;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.MessageCollector;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import webtool.app.CommandLineConstants;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.editor.Edit;
import webtool.gui.LoadTestManager;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.app.LoadTestApp;
import webtool.loadtest.monitorapp.MonitorAppInitializer;
import webtool.loadtest.sim.DetailedReportConfiguration;
import webtool.loadtest.sim.LoadTestGRTReporter;
import webtool.loadtest.sim.LoadTestSnapshot;
import webtool.loadtest.sim.MonitorCheckAction;
import webtool.loadtest.sim.checks.generic.CheckReportResults;
import webtool.loadtest.sim.checks.generic.CheckSoapReport;
import webtool.loadtest.sim.checks.generic.CheckTestReport;
import webtool.loadtest.sim.component.ComponentUtil;
import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestTestSuiteWrapper;
import webtool.loadtest.sim.file.CombinedFileOpener;
import webtool.loadtest.sim.grs.GRSQosReporter;
import webtool.loadtest.sim.output.HSQLDBSourceFactory;
import webtool.loadtest.sim.remote.socket.SocketRemoteConfiguration;
import webtool.loadtest.sim.report.writer.FileReportWriter;
import webtool.loadtest.sim.report.writer.ReportWriter;
import webtool.loadtest.sim.report.writer.TcmReportWriter;
import webtool.loadtest.sim.startup.MonitorVerificationTask;
import webtool.loadtest.sim.startup.SOAtestComponentSetupTeardownTask;
import webtool.loadtest.sim.view.LoadTestOutputViewConfig;
import webtool.loadtest.sim.view.LoadTestReportView;
import webtool.loadtest.sim.view.LoadTestView;
import webtool.loadtest.sim.view.SetupTeardownProgress;
import webtool.loadtest.sim.view.stop.LoadTestStopSequenceDialog;
import webtool.loadtest.sim.view.stop.ShutDownProgressView;
import webtool.loadtest.tool.LoadTestAction;
import webtool.site.Pinger;
import webtool.test.debug.LoadtestThroughputDebugger;
import webtool.util.LoadTestStatusIndicator;

/**
 * LoadTestPlugIn class.
 */
public class LoadtestPlugIn extends PlugIn implements SimulatorObserver,
	License, LoadTestManager, FileOpener {
	/**
	 * Strings
	 */
	private static final String STR_LOAD_TEST_CONFIGURATION = WebtoolConstants
		.get("loadtest.configuration");
	private static final String STR_LOAD_TEST = WebtoolConstants
		.get("load.test");
	private static final String STR_PLEASE_REDUCE_NUMBER = WebtoolConstants
		.get("please.reduce.number.of");
	private static final String STR_PLEASE_REDUCE_LOAD = WebtoolConstants
		.get("please.reduce.the.load");
	private static final String STR_FAILED_OPEN_REPORT = WebtoolConstants
		.get("failed.to.open.report");
	private static final String STR_REPORT_OPEN_FAILED = WebtoolConstants
		.get("report.open.failed");
	private static final String STR_PREPARING_LOAD_TESTING = WebtoolConstants
		.get("preparing.for.load.testing");
	private static final String STR_SAVING_REPORTS = WebtoolConstants
		.get("saving.reports");
	private static final String STR_LOAD_TEST_IO_EXCEPTION = WebtoolConstants
		.get("load.test.io.exception");
	private static final String STR_START_UP_STOPPED_BY_USER = WebtoolConstants
		.get("load.test.startup.sequence.stopped.by.user");

	private static final String NL_SCF = "scf";
	private static final String NL_WEBTOOL_LOADTEST_SIM = "webtool.loadtest.sim.view.LoadtestViewConstants";
	/**
	 * The system property that runScenario reads to override the scenario duration, in seconds.
	 */
	public static final String NL_LOAD_TEST_DURATION_SEC = "load.test.duration.sec";

	/**
	 * The serialised format version. readExternal accepts 1 to 6, so a new value needs its own
	 * case there.
	 */
	private static final int VERSION = 6;

	/**
	 * Library descriptor file extension.
	 */
	public static final String CONFIG_FILE_EXTENSION = NL_SCF;

	/**
	 * Description of library descriptor file.
	 */
	public static final String CONFIG_FILE_DESCRIPTION = STR_LOAD_TEST_CONFIGURATION;

	protected static final String LOAD_TEST = STR_LOAD_TEST;

	/**
	 * The WebtoolApp.
	 */
	protected WebtoolApp theApp;

	/**
	 * The serverPort number.
	 */
	protected int serverPort = 10095;

	/**
	 * Flag for keeping track of whether app is in command mode or gui.
	 */
	protected boolean commandMode;

	/**
	 * The simulator.
	 */
	protected Simulator sim;

	/**
	 * The progress view.
	 */
	protected LoadTestView progressView;

	/**
	 * Machine profile listener.
	 */
	protected LtMachineProfileListener mpListener;

	/**
	 * True if sim has stopped.
	 */
	protected volatile boolean simulatorStopped = false;

	/**
	 * Report output.
	 */
	protected SimulationOutput ltReport;

	/**
	 * Opener for the file types handled by this plug-in.
	 */
	protected CombinedFileOpener fileOpener = new CombinedFileOpener();

	/**
	 * SetupTeardownTestRunner responsible for setup/teardown actions
	 */

	protected SetupTeardownTestRunner runner = new SetupTeardownTestRunner();

	/**
	 * Created in startUp and torn down in shutDown. A teardown failure is logged and does not stop
	 * shutdown.
	 */
	protected JDBCSourceFactory jdbcSourceFactory;

	/**
	 * This method returns a singleton License required by the Simulator.
	 * 
	 * @return License.
	 */
	private static LoadtestPlugIn license;

	public static final License getLicense() {
		return license;
	}

	/**
	 * This method returns a singleton SimulatorPreferences required by the
	 * Simulator.
	 * 
	 * @return SimulatorPreferences.
	 * @see SimulatorPreferences
	 */
	public static final SimulatorPreferences getSimulatorPreferences() {
		return WebtoolApp.getWebtoolApp().getWebtoolPreferences()
			.getSimulatorPreferences();
	}

	/**
	 * The single remote configuration that runScenario and startServer assign to every
	 * configuration.
	 */
	private static final RemoteConfiguration remoteConfig = new SocketRemoteConfiguration();

	/**
	 * This method returns a singleton RemoteConfiguration required by the
	 * Simulator.
	 * 
	 * @return RemoteConfiguration.
	 * @see RemoteConfiguration
	 */
	public static RemoteConfiguration getRemoteConfiguration() {
		return remoteConfig;
	}

	/**
	 * This variable marks if the range of tests will run silently.
	 */
	private static boolean silent = false;

	/**
	 * This method return if a Test or a range of tests will run silently.
	 * 
	 * @return True for silently mode, otherwhise false.
	 */
	public static boolean getSilent() {
		return silent;
	}

	/**
	 * This method sets the silent attribute to the value in the param.
	 * 
	 * @param state
	 *            True for silent mode.
	 */
	public static void setSilent(boolean state) {
		silent = state;
	}

	/**
	 * A group of generic SimStartStopRunnable. List of the checks executed after
	 * load test run.
	 */
	protected static Vector genericChecks = new <SimStartStopRunnable> Vector();

	/**
	 * A group of specific SimStartStopRunnable.
	 */
	protected static Vector specificChecks = new <SimStartStopRunnable> Vector();


	/**
	 * Category used to name all the tests executed.
	 */
	protected static String runCategory;

	/**
	 * Title used to name this test run.
	 */
	protected static String runTitle;

	/**
	 * Ratio of virtual users to hits per second.
	 */
	private static final float vu2HpsRatio = 10.0F;

	static {
		// Generic checks are added once per class load and run after every load test.
		genericChecks.addElement(new CheckReportResults());
		genericChecks.addElement(new CheckSoapReport());
		genericChecks.addElement(new CheckTestReport());
		ResourceBundleManager.loadBundle(NL_WEBTOOL_LOADTEST_SIM);
	}

	/**
	 * This method adds another check to the specificChecks list; it will be
	 * executed after load test run.
	 * 
	 * @param check
	 *            A new check for execute at load test run. This check must
	 *            extends de SimStartStopRunnable class.
	 */
	public static void addCheck(SimStartStopRunnable check) {
		// Checks stay in this static list across runs until removeAllChecks is called. A check
		// added twice runs twice.
		specificChecks.addElement(check);
	}

	/**
	 * This method removes all the specific checks to the check Vector.
	 */
	public static void removeAllChecks() {
		specificChecks.removeAllElements();
	}

	/**
	 * This method gets the iterator of the specific SimStartStopRunnable list.
	 * 
	 * @return An iterator from the specific SimStartStopRunnable list.
	 */
	public static Iterator getChecks() {
		return specificChecks.iterator();
	}

	/**
	 * This method allows to set the run attributes for this load test. This
	 * attributes are an category and a title.
	 * 
	 * @param category
	 *            Setter category.
	 * @param title
	 *            Setter title.
	 */
	public static void setRunAttributes(String category, String title) {
		runCategory = category;
		runTitle = title;
	}

	/**
	 * Returns the LoadtestPlugIn object.
	 * 
	 * @return The LoadtestPlugIn object. Or null if doesn't found.
	 */
	public static LoadtestPlugIn getPlugIn() {
		WebtoolApp theApp = WebtoolApp.getWebtoolApp();
		PlugInManager plugInManager = theApp.getPlugInManager();
		PlugIn plugIn = plugInManager.findPlugIn(LoadtestPlugIn.class);

		// Returns null when no LoadtestPlugIn is registered with the plug-in manager.
		if (plugIn != null && plugIn instanceof LoadtestPlugIn) {
			return (LoadtestPlugIn) plugIn;
		} else {
			return null;
		}
	}

	/**
	 * Constructor.
	 */
	public LoadtestPlugIn() {
		super();

		// Each construction overwrites the static license, so getLicense returns the most recently
		// built plug-in, or null before any has been built.
		license = this;

		// The factory is registered for the whole process, so every snapshot it creates from now
		// on is a LoadTestSnapshot.
		OutputSnapshotFactory.setFactoryInstance(new OutputSnapshotFactory() {
			@Override
			public OutputSnapshot createSnapshot() {
				return new LoadTestSnapshot();
			}
		});

		// initialize loadtest
		if (WebtoolApp.isELT()) {
			Password.setApplicationLicense(LoadTestLicense.getInstance());

			AppFeatureProvider
				.addAppFeature(new webtool.loadtest.LoadTestProjectCreator());
			AppFeatureProvider.addAppFeature(new Edit());

			if (LoadTestStatusIndicator.debugThroughtput()) {
				CompositeRunnable.setLocalStartStopObserver(LoadtestThroughputDebugger
					.getDebugger());
			}
		}

	}

	/**
	 * Determines whether the license is a Servant license.
	 * 
	 * @return true if the license permits Servant use.
	 */
	public final boolean hasServantLicense() {
		// Returns false when no preferences are available.
		boolean ret = false;
		WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
		if (prefs != null) {
			Password password = prefs.getPassword();
			ret = AppLicenseValidator.checkServerPassword(password);
		}
		return ret;
	}

	/**
	 * Returns the maximum allowed number of hits per second.
	 * 
	 * @return The maximum allowed number of hits per second.
	 */
	public final int getMaxHitsPerSecond() {
		// The cast truncates. For example, 500 agents / 10 gives 50 hits per second and 25 agents
		// gives 2. With no agent limit the result is 214748364.
		return (int) (getMaxAgents() / vu2HpsRatio);
	}

	/**
	 * Returns the maximum allowed number of agents.
	 * 
	 * @return The maximum allowed number of agents.
	 */
	public final int getMaxAgents() {
		// A license value of zero or less means unlimited and is returned as Integer.MAX_VALUE.
		final int nUsers = AppLicenseValidator.getMaxVirtualUsers();
		if (nUsers > 0) {
			return nUsers;
		} else {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Returns a string informing a user that he has more Agents than the number
	 * allowed.
	 * 
	 * @param maxConfiguredAgents
	 *            The maximum number of agents that are configured.
	 * @return A string informing a user that he has more Agents than the number
	 *         allowed.
	 */
	public final String getTooManyAgentsString(final int maxConfiguredAgents) {
		final int maxAllowedAgents = getMaxAgents();
		// Both numbers are placed into the localised message, and the reduce-load hint is added on
		// its own line.
		return WebtoolConstants.get("you.have.license.compound", Integer
			.toString(maxAllowedAgents), Integer.toString(maxConfiguredAgents))
			+ "\n" + STR_PLEASE_REDUCE_NUMBER;
	}

	/**
	 * Returns a string informing a user that he has more Hits per Second than the
	 * number allowed.
	 * 
	 * @param maxConfiguredHps
	 *            The maximum number of hits per second that is configured.
	 * @return A string informing a user that he has more Hits per Second than the
	 *         number allowed.
	 */
	public final String getTooManyHpsString(final int maxConfiguredHps) {
		final int maxAllowedHps = getMaxHitsPerSecond();
		return WebtoolConstants.get("your.current.license.compound", Integer
			.toString(maxAllowedHps))
			+ "\n"
			+ WebtoolConstants.get("hit.per.second.compound", Integer
				.toString(maxConfiguredHps)) + "\n" + STR_PLEASE_REDUCE_LOAD;
	}

	public String getHpsModeNotAllowedString() {
		return WebtoolConstants.get("hit.per.second.mode");
	}

	/**
	 * This method gets the LtMachineProfileListener object.
	 * 
	 * @return The LtMachineProfileListener object.
	 */
	public LtMachineProfileListener getMachineProfileListener() {
		// Created on first call and reused after that.
		if (mpListener == null) {
			mpListener = new LtMachineProfileListener();
		}

		return mpListener;
	}

	/**
	 * This method gets the Simulator object.
	 * 
	 * @return The Simulator object.
	 */
	public Simulator getSimulator() {
		// Created once: logging is configured, then the simulator is built and initialised. Later
		// calls return the same instance until startServer replaces it.
		if (sim == null) {
			configureLog();
			sim = new Simulator(true, LoadTestApp.getApp());
			sim.init();
		}
		return sim;
	}

	/**
	 * Startup method for PlugIn.
	 * 
	 * @param anApp
	 *            The application.
	 * @param firstTime
	 *            Whether this is the first time the plug in is being started.
	 */
	public void startUp(App anApp, boolean firstTime) {
		super.startUp(anApp, firstTime);

		theApp = (WebtoolApp) anApp;
		// commandMode is true exactly when the app does not show a console.
		if (!theApp.showConsole()) {
			commandMode = true;
		} else {
			commandMode = false;
		}

		Action loadTestAction = new LoadTestAction();
		loadTestAction.putValue("Command", CommandLineConstants.NL_LOAD_TEST);
		theApp.addAction(WebtoolApp.scriptKey, loadTestAction);

		// get tab so it gets added to console
		theApp.addFeature(this);
		// The tab is created here so that it is added to the console.
		LoadTestTab.getTab();

		// start up new simulator instance
		Simulator sim = getSimulator();

		// start task to clean expired reports
		sim.getSimulationOutputManager().getReportCacheManager()
			.startCleanExpiredReportsTask();

		// update dependencies
		ComponentUtil
			.importSourceDependencies(ComponentResourceLocations.NL_DEPENDENCIES_BASE);

		getSimulatorPreferences().getComponentPrefs().loadDeployments(false, false);

		// get the SQLSourceFactory instance
		jdbcSourceFactory = new HSQLDBSourceFactory();
		
		MonitorAppInitializer.getMonitorAppInitializer().start();
	}

	public void shutDown(boolean lastTime) {
		if(theApp != null) {
			theApp.removeFeature(this);
		}
		
		// get the simulator instance
		Simulator sim = getSimulator();
		// getSimulator creates a simulator here if none exists yet, so the cleanup always has a
		// manager to work on.
		SimulationOutputManager som = sim.getSimulationOutputManager();
		som.cleanup();		

		// tear down the SQLSourceFactory
		if (jdbcSourceFactory != null) {
			try {
				jdbcSourceFactory.tearDown();
			} catch (final SimulationOutputException e) {
				AppLogger.logException(e);
			}
		}

	}

	/**
	 * The dialog is handed to invokeSoonest, so it can be requested from any thread.
	 */
	protected void showReportOpenFailedDlg(final String msg) {
		final DetailedMessageDialog d = new DetailedMessageDialog();
		final Runnable r = new Runnable() {
			public void run() {
				d.showMessageDialog(WebtoolApp.getWebtoolApp().getConsole(),
					STR_FAILED_OPEN_REPORT + " \n" + msg, STR_REPORT_OPEN_FAILED,
					JOptionPane.ERROR_MESSAGE);
			}
		};
		SwingUtil.invokeSoonest(r);
	}

	public boolean isReadyToExit() {
		return true;
	}

	public String getPrettyName() {
		return LOAD_TEST;
	}

	public int getVersion() {
		return VERSION;
	}

	/**
	 * Simulator callback - notify if instance state changes.
	 * 
	 * @param instanceInfo
	 *            The InstanceInfo.
	 */
	public void instanceStateChanged(InstanceInfo instanceInfo) {
		LoadTestTab.refreshTree();
	}

	/**
	 * Simulator callback - notify if state changes.
	 * 
	 * @param newState
	 *            The new state.
	 * @see Simulator#getState
	 */
	public void simulatorStateChanged(int newState) {
		// notify the progress view
		switch (newState) {

			case 40:
				if (progressView != null) {
					progressView.simulatorStateChanged(newState);
				}
				break;

			// The order here matters. First the message and exception collectors pushed in
			// beforeStart are popped, so that dialogs reach the user again. Then the teardown
			// runs. Then the report is shown, and only if the start-up sequence was not stopped.
			// The simulatorStopped flag is set last, so waitForMasterToStop cannot move on to the
			// checks and report saving until the teardown has finished.
			case 50:
				// Pop the top level message collector so that
				// we can display the message dialog to the user.
				WebtoolApp.popMessageCollector();
				WebtoolApp.popExceptionCollector();

				// notify the progress view
				if (progressView != null) {
					progressView.simulatorStateChanged(newState);
				}

				runSetupTeardown(sim.getConfiguration(), false);

				if (progressView != null) {
					StartUpManager startUpMgr = Simulator.instance().getStartUpManager();
					if(!startUpMgr.isStopped()) {
						progressView.showReport();
					}
				}

				simulatorStopped = true;
				break;
		}
	}

	/**
	 * Method that configures the root category of the Simulator; the root
	 * category acts as a parent category.
	 */
	protected void configureLog() {
		if (App.loggingExceptions) {
			Log.instance().logex(true);
			Log.instance().setAdditivity("secondroot.exception", true);
		} else {
			Log.instance().logex(false);
			Log.instance().setAdditivity("secondroot.exception", false);
		}
		Log.instance().setAdditivity("secondroot.general", true);
		Log.instance().setAdditivity("secondroot.component", true);
		Log.instance().setAdditivity("secondroot.monitor", true);
	}

	/**
	 * Runs a Scenario given by parameter.
	 * 
	 * @param scenario
	 *            The scenario to run.
	 * @param test
	 *            The Test object calling this.
	 */
	public void runScenario(Scenario scenario,
		LoadTestReportOutputConfig outputConfig, Test test) {
		// A positive integer in the system property load.test.duration.sec overrides the scenario
		// duration. For example, -Dload.test.duration.sec=120 gives 120 seconds. Zero, negative or
		// unparseable values leave the scenario's own duration unchanged.
		int durationSec = 0;
		String prop = System.getProperty(NL_LOAD_TEST_DURATION_SEC);
		if (prop != null) {
			try {
				durationSec = Integer.parseInt(prop);
			} catch (final NumberFormatException e) {
			}
		}
		if (durationSec > 0) {
			scenario.setDurationSec(durationSec);
		}
		// This blocks the caller until the simulator stops, but only if the scenario actually
		// started.
		if (runScenario(scenario, test)) {
			waitForMasterToStop(outputConfig);
		}
	}

	/**
	 * Runs a Scenario given by parameter.
	 * 
	 * @param scenario
	 *            The scenario to run.
	 * @param test
	 *            The Test object calling this.
	 */
	public synchronized boolean runScenario(Scenario scenario, Test test) {
		// A second run is refused while the simulator is in state 20 or 30. In that case this
		// returns false without showing any message.
		if (sim != null) {
			int simState = sim.getState();
			if ((simState == 20)
				|| (simState == 30)) {
				return false;
			}
		}

		// Apply the in-memory configuration changes.
		WebtoolConsole.applyChanges();
		simulatorStopped = false;

		sim = getSimulator();
		// Removing the observer before adding it keeps this plug-in registered only once across
		// repeated runs.
		sim.removeObserver(this);
		sim.addObserver(this);

		SimulatorConfiguration config = scenario.getConfiguration();
		// Without a console, the run title is filled in from the project file name when none was
		// set.
		if (theApp.getConsole() == null) {
			setRunTitle(config);
		}

		// make sure we're pointing at the correct remote configuration
		if (config.getRemoteConfiguration() != getRemoteConfiguration()) {
			config.setRemoteConfiguration(getRemoteConfiguration());
		}

		// make sure there's an output view configuration
		if (config.getOutputViewConfig() == null) {
			LoadTestOutputViewConfig outputViewConfig = new LoadTestOutputViewConfig();
			config.setOutputViewConfig(outputViewConfig);
		}

		Status lStat = scenario.canRun(getLicense());
		if (lStat.isSuccess()) {
			// give all the configuration info to the simulator
			sim.setConfiguration(config);

			// Scenarios are matched by name and the first match wins. If no name matches, index 0
			// is used.
			int curScenarioIndex = 0;
			Vector scenarios = config.getScenarios();
			for (int i = 0; i < scenarios.size(); i++) {
				Scenario s = (Scenario) scenarios.elementAt(i);
				if (s.getName().equals(scenario.getName())) {
					curScenarioIndex = i;
					break;
				}
			}

			try {
				// Tell the agents what scenario to run
				config.setCurrentScenario(curScenarioIndex);

				// A non-null message from canStart aborts the run before any start-up task is
				// created.
				String validationMsg = sim.canStart();
				if (validationMsg != null) {
					AppLogger.showMessage(validationMsg, JOptionPane.ERROR_MESSAGE);
					return false;
				}

				initStartUpTasks();

				if (theApp.getConsole() != null) {
					AppLogger.showMessage(WebtoolConstants.get("starting.compound",
						scenario.getName()));
				}

				beforeStart(sim, scenario, test);
				// reset the run status of the scenario
				scenario.resetRunStatus();

				if (theApp.getConsole() != null) {
					// The progress view exists only when there is a console. It is replaced on
					// each run.
					progressView = new LoadTestView(sim);
				}

				sim.start();

				// The run counts as started only when the simulator is in state 30 after start().
				// Any other state is reported as a start-up stop, using the stop exception's
				// message if there is one.
				if (sim.getState() == 30) {
					if (theApp.getConsole() != null) {
						Runnable stopSequence = new Runnable() {
							public void run() {
								LoadtestPlugIn.this.stop();
							}
						};

						LoadTestWindow ltView = new LoadTestWindow(progressView,
							stopSequence);
						ltView.lockAndLoad();
					}
					return true;

				} else {
					StartUpException stopEx = sim.getStartUpManager().getStopException();
					if (stopEx != null) {
						AppLogger.showMessage(stopEx.getMessage());
					} else {
						AppLogger.showMessage(STR_START_UP_STOPPED_BY_USER);
					}

				}

			} catch (SimulationOutputException e) {
				AppLogger.showMessage(STR_LOAD_TEST_IO_EXCEPTION + e.getMessage(),
					JOptionPane.ERROR_MESSAGE);
			} catch (UnresolvedReferenceException e) {
				// When the exception carries no machine name, the message takes only the test
				// name.
				if (e.getMachineName() == null) {
					Object[] msg = {e.getTestName()};
					AppLogger.showMessage( WebtoolConstants
						.get("cannot.run.remote.machines.global.ref1", msg),
						JOptionPane.ERROR_MESSAGE);
				} else {
					Object[] msg = {e.getTestName(), e.getMachineName()};
					AppLogger.showMessage(WebtoolConstants
						.get("cannot.run.remote.machines.global.ref2", msg),
						JOptionPane.ERROR_MESSAGE);
				}
			}
		} else {
			AppLogger.showMessage(lStat.getSummary(), JOptionPane.ERROR_MESSAGE);
		}

		return false;
	}

	/**
	 * Resets the start-up manager and queues the tasks in a fixed order: SOAtest setup, then
	 * monitor verification, then instance initialisation. The SOAtest and monitor tasks are also
	 * run here directly. The instance task is only added to the manager.
	 */
	private void initStartUpTasks() {
		Simulator sim = Simulator.instance();
		SimulatorConfiguration config = sim.getConfiguration();

		StartUpManager startUpManager = sim.getStartUpManager();
		startUpManager.reset();

		// Prepare SOAtest setUp / tearDown
		SOAtestComponentSetupTeardownTask soatestSetUpTask = null;
		if (config.getPrototype() instanceof SoatestRunnable) {
			soatestSetUpTask = new SOAtestComponentSetupTeardownTask();
			// The plug-in's runner is replaced by the task's runner, so the teardown that runs
			// when the simulator stops uses the same runner that ran the setup.
			runner = soatestSetUpTask.getRunner();
			startUpManager.addTask(soatestSetUpTask);
		}

		// Prepare monitor verification
		MonitorVerificationTask mcActionTask = null;
		if (!config.getMonitorContainer().isEmpty()) {
			mcActionTask =
				new MonitorVerificationTask(getMonitorCheckAction(), config
					.getMonitorContainer());
			startUpManager.addTask(mcActionTask);
		}

		InstancesInitTask instancesInitTask = sim.getInstancesInitTask();
		instancesInitTask.reset();
		instancesInitTask.init(sim, config.getCurrentScenario());
		startUpManager.addTask(instancesInitTask);

		if (startUpManager.getTasks().size() > 0 && theApp.getConsole() != null) {
			StartUpManagerProgressView.displayDialog(startUpManager,
				WebtoolApp.getWebtoolApp().getConsole().getContentPane());
		}

		// Run SOAtest setUp
		if (soatestSetUpTask != null) {
			soatestSetUpTask.run();
		}

		// Run monitor verification
		if (mcActionTask != null) {
			mcActionTask.run();
		}
	}

	/**
	 * Stops the simulator.
	 */
	private synchronized void stop() {
		// This is a no-op unless the simulator is in state 20 or 30. In those states the progress
		// view carries out the stop.
		int state = sim.getState();
		if (state == 20 || state == 30) {
			progressView.stop();
		}
	}

	/**
	 * Returns false only when a setup fails, and a teardown call always returns true. During
	 * setup, profiles are processed until the first failure, and the teardown is then run to undo
	 * the setups that already ran. The local progressView hides the LoadTestView field, which is
	 * reached through this.progressView.
	 */
	protected boolean runSetupTeardown(SimulatorConfiguration config,
		boolean setup) {
		boolean success = true;

		Simulator sim = getSimulator();
		sim.setConfiguration(config);

		IndependentModalDialog progressDlg = null;
		SetupTeardownProgress progressView = null;
		Console console = WebtoolApp.getWebtoolApp().getConsole();
		if (console != null) {
			String title;
			if (setup) {
				title = WebtoolConstants.get("load.test.setup.progress");
			} else {
				title = WebtoolConstants.get("load.test.teardown.progress");
			}

			progressView = new SetupTeardownProgress();
			progressView.setPreferredSize(new Dimension(400, 200));

			// display setup Teardown progress
			progressDlg = IndependentModalDialog.buildInstance(console, title);
			progressDlg.getContentPane().setLayout(new BorderLayout());
			progressDlg.getContentPane().add(progressView, BorderLayout.CENTER);
			// The user cannot close this dialog. It goes away only in the finally block below,
			// once setup or teardown has returned.
			progressDlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
			// If a stop-sequence dialog is already showing, the teardown progress is placed inside
			// it and progressDlg is never displayed. Otherwise the separate modal dialog is shown.
			// The finally block closes whichever of the two was used.
			SimulatorStoppingDialog ssDialog = this.progressView.getStoppingDialog();
			// show progress
			if (ssDialog instanceof LoadTestStopSequenceDialog) {		
				LoadTestStopSequenceDialog ltDialog = (LoadTestStopSequenceDialog) ssDialog;
				ShutDownProgressView shutDownView = ltDialog.getShutDownView();
				shutDownView.launchTearDown(progressView);
			} else {
				progressDlg.displayCenter(console);
			}
		}

		try {
			if (setup) {
				runner.clear();
				Iterator profiles = config.getProfiles().iterator();
				while (profiles.hasNext() && success) {
					AgentGroup profile = (AgentGroup) profiles.next();

					SimRunnable prototype =
						profile.getAgentCreator().getPrototype();

					if (prototype instanceof SoatestRunnable) {
						SoatestRunnable runnable =
							((SoatestRunnable) profile.getAgentCreator().getPrototype());
						SoatestTestSuiteWrapper masterTest =
							runnable.getProjectWrapper();

						// Only suites whose setup/teardown execution type equals 2 get a setup run
						// here. Other prototypes and suites are skipped without changing success.
						if (masterTest.getTestSuite().getSetupTeardownOptions()
							.getExecutionType() == 2) {
							success =
								runner.runSetUp(masterTest, progressView, profile);
						}
					}
				}

				if (setup && !success) {
					runner.runTearDown(progressView);
				}
			} else {
				runner.runTearDown(progressView);
			}
		} finally {			
			if (console != null) {
				SimulatorStoppingDialog ssDialog = this.progressView.getStoppingDialog();
				if (ssDialog instanceof LoadTestStopSequenceDialog) {		
					LoadTestStopSequenceDialog ltDialog = (LoadTestStopSequenceDialog) ssDialog;
					ShutDownProgressView shutDownView = ltDialog.getShutDownView();
					shutDownView.finishTearDown();
				} else {
					progressDlg.dispose();
				}
			}
		}
		return success;
	}

	/**
	 * Returns null when there is no load test tab or no "Monitor" settings node of type
	 * MonitorsNode.
	 */
	protected MonitorCheckAction getMonitorCheckAction() {
		MonitorCheckAction action = null;

		LoadTestTab tab = LoadTestTab.getTab();
		if (tab != null) {
			LoadTestTree ltTree = tab.tree;
			LoadTestNode root = (LoadTestNode) ltTree.getModel().getRoot();
			SettingsNode settings = root.getSettings("Monitor");
			if (settings instanceof MonitorsNode) {
				MonitorsNode moNode = (MonitorsNode) settings;
				action = moNode.getVerifyAction(STR_PREPARING_LOAD_TESTING);
			}
		}
		return action;
	}

	/**
	 * Blocks until the verify action completes. The console must exist, because the action is
	 * started on its content pane.
	 */
	protected void verifyMonitorsGui() {
		LoadTestTab tab = LoadTestTab.getTab();
		if (tab != null) {
			LoadTestTree ltTree = tab.tree;
			LoadTestNode root = (LoadTestNode) ltTree.getModel().getRoot();
			SettingsNode settings = root.getSettings("Monitor");
			if (settings instanceof MonitorsNode) {
				MonitorsNode moNode = (MonitorsNode) settings;
				MonitorCheckAction action =
					moNode.getVerifyAction(STR_PREPARING_LOAD_TESTING);
				if (action != null) {
					action.start(WebtoolApp.getWebtoolApp().getConsole()
						.getContentPane());
					try {
						action.waitForActionToComplete();
					} catch (InterruptedException e) {
						// Should never happen
						AppLogger.firewall("");
					}
				}
			}
		}
	}

	/**
	 * Event notification method: before Simulator execution.
	 * 
	 * @param sim
	 *            The simulator.
	 * @param scenario
	 *            The scenario.
	 * @param test
	 *            The test with config info.
	 * @exception SimulationOutputException
	 * @see com.ellelia.simulator.output.SimulationOutput
	 */
	protected void beforeStart(Simulator sim, Scenario scenario, Test test)
		throws SimulationOutputException {
		// create the simulation output
		SimulationOutput simOutput = new FileSimulationOutput();
		// The output is registered with the manager before it is configured, and shutDown later
		// cleans it up through that manager.
		simOutput.init();
		SimulationOutputManager som = sim.getSimulationOutputManager();
		som.addManagedOutput(simOutput);

		SimulatorConfiguration config = scenario.getConfiguration();
		if (config.getRawOutputConfiguration() == null) {
			config.setRawOutputConfiguration(new DetailedReportConfiguration());
		}

		// If raw output cannot be created, the run goes on with a NullRawOutput instead of
		// failing, and only the exception is logged.
		if (config.getRawOutputConfiguration().getCreateOutput()) {
			try {

				RawOutput rawOutput = new FileRawOutput();
				rawOutput.init(simOutput);

				simOutput.setRawOutput(rawOutput);
			} catch (RawOutputException e) {
				AppLogger.logException(e);
				simOutput.setRawOutput(new NullRawOutput());
			}
		} else {
			simOutput.setRawOutput(new NullRawOutput());
		}

		// Title the report with the name of the current scenario.
		Object[] msgArgs =
			{sim.getConfiguration().getCurrentScenario().getName()};

		String title;
		if (WebtoolApp.isMelriRix()) {
			title =
				WebtoolConstants.get("loadtest.testsuite.compound", msgArgs);
		} else {
			title = WebtoolConstants.get("loadtest.compound", msgArgs);
		}

		String reportTitle = new String(title);
		simOutput.setID(reportTitle);
		simOutput.setConfiguration(sim.getConfiguration());

		MessageCollector collector = simOutput.getMessageCollector();

		// The same collector takes both messages and exceptions. Both are popped when the
		// simulator reaches state 50.
		WebtoolApp.pushMessageCollector(collector);
		WebtoolApp.pushExceptionCollector(collector);

		// The output is attached to the simulator before simOutput.beforeStart is called with the
		// scenario.
		sim.setOutput(simOutput);
		simOutput.beforeStart(scenario, sim.getConfiguration());

		// remove previously added start/stop runnables
		sim.removeStartStopRunnable(SimStartStopRunnable.class);

		// Start/stop runnables left from earlier runs are removed first, so each run gets exactly
		// one GRT reporter and one GRS reporter.
		addGenericStartStopRunnables(sim, test);

	}

	/**
	 * Set the current documents title to the run title and the project name
	 * 
	 * @param config
	 *            The SimulatorConfiguration object with all configuration
	 *            parameters.
	 */
	protected void setRunTitle(SimulatorConfiguration config) {
		// if no title is specified, use the test name
		if (runTitle == null
			|| (runTitle != null && runTitle.length() == 0)) {

			// This applies only while runTitle is null or empty, and only the first profile is
			// consulted. Because runTitle is static, a title set here is kept for later runs until
			// setRunAttributes changes it.
			Iterator profiles = config.getProfiles().iterator();

			if (profiles.hasNext()) {
				BaseLocation projectFileURL = null;
				AgentGroup profile = (AgentGroup) profiles.next();
				SimRunnable prototype = profile.getAgentCreator().getPrototype();

				if (prototype instanceof LoadTestRunnable) {
					LoadTestRunnable runnable =
						(LoadTestRunnable) profile.getAgentCreator()
							.getPrototype();
					webtool.test.Test masterTest = runnable.getMasterTest();
					projectFileURL = masterTest.getFile();
				}

				String NL_UNKNOWN = "Unknown";

				// The title is the master test's file name if that file exists on disk, and
				// "Unknown" otherwise.
				if (projectFileURL != null && projectFileURL.getURL() != null) {
					File projectFile = new File(projectFileURL.getURL().getFile());
					if (projectFile.exists()) {
						runTitle = projectFile.getName();
					} else {
						runTitle = NL_UNKNOWN;
					}
				} else {
					runTitle = NL_UNKNOWN;
				}

			}

		}
	}

	/**
	 * Method that adds the generic start/stop runnables to the simulator.
	 * 
	 * @param sim
	 *            The Simulator to add the runnables to.
	 * @param test
	 *            The Test object calling this.
	 */
	protected void addGenericStartStopRunnables(Simulator sim, Test test) {
		// Add GRT reporter (creates GRT reports).
		LoadTestGRTReporter grtReporter = new LoadTestGRTReporter(test);
		sim.addStartStopRunnable(grtReporter);

		// Add GRS reporter.
		GRSQosReporter qosReporter = new GRSQosReporter();
		sim.addStartStopRunnable(qosReporter);

	}

	/**
	 * Method that prints or logs (depending of what is appropriated) an error or
	 * warning with a message.
	 * 
	 * @param message
	 *            The message to print or log.
	 */
	protected void showMessage(String message) {
		// Without a console, messages go to standard output unless silent mode is on. With a
		// console, they go through AppLogger.
		if (WebtoolApp.getApp().getConsole() == null) {
			if (!silent) {
				System.out.println(message);
			}
		} else {
			AppLogger.showMessage(message);
		}
	}

	/**
	 * Sleeps briefly while waiting for the simulator to stop.
	 */
	protected void doWait() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Waits for master to stop to later save the report.
	 */
	protected void waitForMasterToStop(
		LoadTestReportOutputConfig outputConfig) {
		// Polls every 100 ms until state 50 sets simulatorStopped. If that notification never
		// arrives, this loop never ends.
		while (!simulatorStopped) {
			doWait();
		}
		// After the simulator stops, the pinger is interrupted, and then the generic and specific
		// checks run before the report view is configured.
		Pinger.interruptPinger();

		// run all final checks
		runChecks();

		SimulationOutput output = sim.getOutput();
		AbstractOutputViewConfig viewConfig = sim.getConfiguration()
			.getOutputViewConfig();
		if (viewConfig == null) {
			viewConfig = new LoadTestOutputViewConfig();
		} else {
			try {
				// The report receives a copy of the view configuration, so later edits to the
				// simulator configuration do not change the saved report. If the copy fails, a
				// message is shown and the original object is used.
				viewConfig = (AbstractOutputViewConfig) CopyUtil.copy(viewConfig);
			} catch (CopyFailedException e) {
				AppLogger.showMessage(e.getMessage());
			}
		}
		output.setViewConfiguration(viewConfig);

		if (WebtoolApp.getWebtoolApp().getWebtoolConsole() == null) {
			// Command-line mode only. Failures to set the look and feel are ignored so that report
			// saving still runs.
			try {
				// use the system look and feel (this is for
				// command line mode only)
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Throwable e) {
			}

			afterStopCmd(outputConfig);
		}
	}

	/**
	 * Method that runs all generics and specifies checks.
	 */
	protected void runChecks() {
		// run through generic checks
		Iterator iter = genericChecks.iterator();

		// Generic checks always run before the specific ones, and each is given the current
		// simulator before afterStop is called.
		SimStartStopRunnable runnable;
		while (iter.hasNext()) {
			runnable = (SimStartStopRunnable) iter.next();
			runnable.setSimulator(sim);
			runnable.afterStop();
		}

		// Run through specific checks
		iter = specificChecks.iterator();

		while (iter.hasNext()) {
			runnable = (SimStartStopRunnable) iter.next();
			runnable.setSimulator(sim);
			runnable.afterStop();
		}
	}

	/**
	 * Method invoked after master stops. This way the process posterior to the
	 * stop in command line mode is done like in gui mode.
	 */
	protected void afterStopCmd(
		LoadTestReportOutputConfig outputConfig) {
		SimulationOutput output = sim.getOutput();

		// Run counts come from both verified and unverified agents, but failures are counted only
		// for verified agents. For example, 100 verified runs with 3 failures plus 50 unverified
		// runs reports 150 runs and 3 failures.
		long totalRunCount = 0;
		long totalFailureCount = 0;

		// get the output of the verified agents
		ProfileOutput allVerified =
			output.merge(output.getInstanceIDs(), output.getProfileIDs());
		Enumeration reports = allVerified.getOutputs();
		while (reports.hasMoreElements()) {
			CommonTestOutput report = (CommonTestOutput) reports.nextElement();
			totalRunCount += report.getRunCount();
			totalFailureCount += report.getFailureCount();
		}

		// get the output of the unverified agents
		ProfileOutput allUnverified =
			output
				.merge(
					output.getInstanceIDs(),
					output.getProfileIDs(),
					new ExecutionMode(1));
		reports = allUnverified.getOutputs();
		while (reports.hasMoreElements()) {
			CommonTestOutput report = (CommonTestOutput) reports.nextElement();
			totalRunCount += report.getRunCount();
		}

		String runSummary =
			new String(WebtoolConstants.get(
				"total.run.count.compound",
				Long.toString(totalRunCount),
				Long.toString(totalFailureCount)));
		showMessage(WebtoolConstants.get("loadtester.stopped.compound",
			runSummary));

		showMessage(STR_SAVING_REPORTS);
		try {
			ReportWriter reportWriter = null;
			// When a TCM report configuration is present, the report goes only to the TCM writer
			// and no file report is written. A LoadTestException from either writer is printed as
			// a message and not rethrown.
			if (outputConfig.getTcmReportConfig() != null) {
				reportWriter = new TcmReportWriter(sim, output, outputConfig);
			} else {
				reportWriter = new FileReportWriter(sim, output, outputConfig);
			}
			reportWriter.writeReport();
		} catch (LoadTestException e) {
			showMessage(WebtoolConstants.get("error.compound", e.getMessage()));
		}
	}

	/**
	 * Start the server for a M/S load test
	 */
	public void startServer() {
		// This replaces any existing simulator with one built with false and not initialised, and
		// activates log appender 0 first.
		configureLog();
		Log.instance().activateAppender(0);

		sim = new Simulator(false, LoadTestApp.getApp());
		SimulatorConfiguration config =
			new SimulatorConfiguration(
				new LoadTestRunnable(),
				license,
				new LoadTestOptions(),
				getSimulatorPreferences());
		config.setRemoteConfiguration(remoteConfig);
		config.setRawOutputConfiguration(new DetailedReportConfiguration());
		config.setVersion(WebtoolApp.getWebtoolApp()
			.getCompatibilityVersion());
		config.setLicense(getLicense());
		sim.setConfiguration(config);
	}

	/**
	 * FileOpener Implementation.
	 * 
	 * @param fileName
	 *            The file name.
	 * @return true if the file name matches a file in the file opener, else
	 *         false.
	 */
	public boolean matchesFile(String fileName) {
		return fileOpener.matchesFile(fileName);
	}

	/**
	 * FileOpener Implementation.
	 * 
	 * @param file
	 *            The file
	 * @return true if the file is one of the types of files that this file
	 *         opener knows how to open, else false.
	 */
	public boolean matchesFile(BaseLocation file) {
		return fileOpener.matchesFile(file);
	}

	/**
	 * FileOpener Implementation.
	 * 
	 * @param f
	 *            The file
	 * @return if the file is of the kinds of files that this FileOpener can
	 *         open, then return output from open of the component, else return
	 *         null.
	 */
	public Object openFile(BaseLocation f) {
		return fileOpener.openFile(f);
	}

	public Vector getFileFilters() {
		return fileOpener.getFileFilters();
	}

	protected void displayReport(final SimulationOutput ltReport,
		BaseLocation f) {
		// Report windows are keyed by the location's string form, so opening the same report again
		// brings back the existing window.
		final String reportTitle = f.toString();
		final Console console = WebtoolApp.getWebtoolApp().getConsole();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ResultWindowManager rwm =
					console.getResultWindowManager();
				ResultWindow reportView =
					(ResultWindow) rwm.getWindow(reportTitle);
				if (reportView == null) {
					reportView = new LoadTestReportView(ltReport);
					reportView.setTitle(reportTitle);
					reportView.showClearMenuItem(false);
					App.setHelp(reportView.getComponent(),
						"loadtest.htm#1006576");
					rwm.addWindow(reportTitle, reportView);
				}
				console.showResults(reportView);
			}
		});

		// This runs at once, before the queued window code below has executed.
		WebtoolApp.getWebtoolApp().addRecentReport(f);
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		// The version must come before the superclass data, because readExternal reads it first.
		// If the version is raised, readExternal needs a matching case.
		out.writeIntVersion(VERSION);
		super.writeExternal(out);
	}

	protected void readExternal(SerializationInput in) throws IOException,
		ClassNotFoundException {
		// The version is read before the superclass data, matching the order used in
		// writeExternal. Version 1 carries no superclass data. Versions 2 to 6 carry superclass
		// data followed by fields that are read only to be skipped. Any other version throws
		// UnsupportedVersion.
		int version = in.readIntVersion();

		switch (version) {
			case 1:
				// previous version had no additional data
				break;
			case 5:
			case 6:
			case 4:
			case 3:
			case 2:
				if (version > 1) {
					super.readExternal(in);
				}

				// versions 4 and 5 stored the recent configurations
				if (version == 4 || version == 5) {
					// The recent configuration names stored by versions 4 and 5 are read and
					// thrown away, only so the stream position moves past them.
					int count = in.readInt("recentConfigsSize");
					for (int i = 0; i < count; i++) {
						in.readUTF("recentConfig");
					}
				}

				// versions 3 and 4 stored a simulator configuration
				if (version == 3 || version == 4) {
					// skip over simulator configuration
					SimulatorConfiguration conf =
						new SimulatorConfiguration();
					// The simulator configuration stored by versions 3 and 4 is fully deserialised
					// and then dropped. The license and preferences are set first so that
					// readExternal has them available while reading.
					conf.setLicense(getLicense());
					conf.setPreferences(getSimulatorPreferences());
					conf.readExternal(in);
				}

				// read in the remaining old data and ignore it
				byte[] oldConfiguration =
					new byte[in.available()];
				// Whatever bytes remain are consumed and ignored, so older formats with trailing
				// data still load.
				in.readFully(oldConfiguration, "");

				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	public boolean tabIsVisible() {
		return LoadTestTab.tabIsVisible();
	}

	public void setTabVisible(boolean value) {
		LoadTestTab.setTabVisible(value);
	}

	public Component getTabComponent() {
		return LoadTestTab.getTabComponent();
	}
}
