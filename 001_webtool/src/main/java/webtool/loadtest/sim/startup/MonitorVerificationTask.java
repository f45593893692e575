/*
 * Runs monitor verification as one start-up step. When a check action is supplied, it runs through
 * that action, whose panel is shown inside the task's progress view. With a null action it falls
 * back to a command-line verification over the monitor container. Both views are built lazily on
 * first request and reused afterwards.
 */
package webtool.loadtest.sim.startup;

import com.ellelia.monitor.MonitorUtil;
import com.ellelia.simulator.MonitorContainer;
import com.ellelia.simulator.startup.StartUpException;
import com.ellelia.simulator.startup.StartUpTask;
import com.ellelia.simulator.startup.view.StartUpManagerProgressView;
import com.ellelia.simulator.startup.view.StartUpTaskProgressView;
import com.ellelia.simulator.startup.view.StartUpTaskView;
import com.ellelia.simulator.view.ResourceBundleManager;

import javax.swing.JPanel;

import webtool.loadtest.sim.MonitorCheckAction;

public class MonitorVerificationTask extends StartUpTask {

	private static final String STR_TASK_NAME = ResourceBundleManager.getString("verifying.monitors");

	protected MonitorCheckAction mcAction;
	protected MonitorContainer monitorContainer;

	public MonitorVerificationTask(final MonitorCheckAction mcAction, final MonitorContainer monitorContainer) {
		this.mcAction = mcAction;
		this.monitorContainer = monitorContainer;
	}

	@Override
	public String getName() {
		return STR_TASK_NAME;
	}

	@Override
	public StartUpTaskProgressView getTaskProgressView(final StartUpManagerProgressView parentView) {

		// The view is built once, so the action panel is added to it only on the first call; later
		// calls return the same instance.
		if (taskProgressView == null) {
			taskProgressView = new StartUpTaskProgressView();

			final JPanel actionPanel = mcAction.getActionPanel(taskProgressView, false);
			taskProgressView.add(actionPanel);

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

		// A null action selects command-line mode, so the constructor accepts null for it.
		if (mcAction != null) {
			mcAction.start();
			try {
				// Blocks until the action finishes. An interrupt ends the wait quietly, and doRun
				// returns normally without raising StartUpException.
				mcAction.waitForActionToComplete();
			} catch (final InterruptedException iex) {
				//ignore in this case (by now, the monitoring verification won't continue, so it doesn't make sense to respond..)
			}
		} else
		//Command Line run mode
		{
			MonitorUtil.verifyMonitorsCmd(monitorContainer);
		}
	}
}
