/*
 * Runs project set-up tests before a simulation, for each profile whose agent prototype is a
 * SoatestRunnable. doRun first resets the progress view and the shared runner. It then walks the
 * current configuration's profiles and runs set-up for each qualifying suite through that runner.
 * The first failure stops the walk, runs teardown and raises StartUpException. The progress view
 * exists only after getTaskProgressView has run; before that, null is handed to the runner.
 */
package webtool.loadtest.sim.startup;

import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.startup.StartUpException;
import com.ellelia.simulator.startup.StartUpTask;
import com.ellelia.simulator.startup.view.StartUpManagerProgressView;
import com.ellelia.simulator.startup.view.StartUpTaskProgressView;
import com.ellelia.simulator.startup.view.StartUpTaskView;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.Dimension;
import java.util.Iterator;

import webtool.loadtest.SetupTeardownTestRunner;
import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestTestSuiteWrapper;
import webtool.loadtest.sim.view.SetupTeardownProgress;

/**
 * Start up task for project start up tests.
 */
public class SOAtestComponentSetupTeardownTask extends StartUpTask {

	//messages
	private static final String STR_TASK_NAME = ResourceBundleManager.getString("soatest.project.start.up.tests");
	private static final String STR_START_UP_TESTS_FAILED = ResourceBundleManager.getString("soatest.project.start.up.tests.failed");

	/**
	 * The setup/teardown test runner.
	 */
	protected SetupTeardownTestRunner runner = new SetupTeardownTestRunner();

	/**
	 * Null until getTaskProgressView creates it.
	 */
	protected SetupTeardownProgress progressView;

	@Override
	public String getName() {
		return STR_TASK_NAME;
	}

	@Override
	public StartUpTaskProgressView getTaskProgressView(final StartUpManagerProgressView parentView) {
		if (taskProgressView == null) {

			progressView = new SetupTeardownProgress() {
				@Override
				public Dimension getPreferredSize() {
					// The size is recomputed from the parent on every layout request: the parent's
					// width less 20, and 40% of its height. For example, an 800x600 parent gives
					// 780x240.
					return new Dimension(parentView.getSize().width - 20, (int) (parentView.getSize().height * 0.4));
				}
			};

			taskProgressView = new StartUpTaskProgressView();
			taskProgressView.add(progressView);
		}
		return taskProgressView;
	}

	@Override
	public StartUpTaskView getTaskView() {
		if (taskView == null) {
			taskView = new StartUpTaskView(this);
		}
		return taskView;
	}

	@Override
	public void doRun() throws StartUpException {
		final SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();

		// clear progress view before the start up tests run
		if (progressView != null) {
			progressView.clear();
		}
		//cleanup everything from last setup-teardown runs
		runner.clear();

		boolean success = true;
		final Iterator profiles = config.getProfiles().iterator();
		// The loop ends at the first set-up that returns false, so later profiles are not run.
		while (profiles.hasNext() && success) {
			final AgentGroup profile = (AgentGroup) profiles.next();
			final SimRunnable prototype = profile.getAgentCreator().getPrototype();
			if (prototype instanceof SoatestRunnable) {
				final SoatestRunnable runnable = (SoatestRunnable) profile.getAgentCreator().getPrototype();
				final SoatestTestSuiteWrapper masterTest = runnable.getProjectWrapper();
				// Only suites whose set-up/teardown execution type equals 2 run set-up here; the
				// rest are skipped.
				if (masterTest.getTestSuite().getSetupTeardownOptions().getExecutionType() == 2) {
					success = runner.runSetUp(masterTest, progressView, profile);
				}
			}
		}
		if (!success) {
			// Teardown runs here only on failure. After a successful run, nothing is torn down in
			// this method, and the runner stays reachable through getRunner.
			runner.runTearDown(progressView);
			throw new StartUpException(STR_START_UP_TESTS_FAILED);
		}
	}

	public SetupTeardownTestRunner getRunner() {
		return runner;
	}

}
