package webtool.loadtest.tool;

import com.ellelia.app.ScriptEvent;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.tool.AssortedBatch;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

import webtool.app.WebtoolApp;
import webtool.loadtest.LoadTestTree;
import webtool.monkey.MonkeyPlugIn;
import webtool.project.WebProject;
import webtool.test.TestSuite;

/**
 * The script command that runs a load test: "loadtest" with the options that
 * LoadTestToolArgumentHandler reads and the scenario name last. The command waits until the load
 * test has ended and its reports are written.
 */
public class LoadTestAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Runs the load test that the script event's arguments name; other events carry no arguments
	 * and run nothing. The tests of the open project get the default load test configuration
	 * when they have none, as the Load Test tool gives them; the open project's virtual users get
	 * the local machine, the default scenarios and profile when it has none, as the tab gives them.
	 */
	public void actionPerformed(ActionEvent e) {
		if (!(e instanceof ScriptEvent)) {
			return;
		}
		ScriptEvent event = (ScriptEvent) e;
		Vector<String> args = event.getArgList();
		AssortedBatch batch = new AssortedBatch();
		for (String arg : args) {
			batch.addArg(arg);
		}
		AbstractLoadTestTool tool = LoadTestToolArgumentHandler.createTool(args);
		WebProject project = WebtoolApp.getWebtoolApp().getProject();
		TestSuite suite = project == null ? null : project.getTests(false);
		if (tool instanceof SimulatorBasedLoadTestTool && suite != null && suite.getLoadTestConfig() == null) {
			suite.createLoadTestConfig();
		} else if (tool instanceof MonkeyBasedLoadTestTool && project != null) {
			LoadTestTree.addDefaults(MonkeyPlugIn.getInfo(project));
		}
		try {
			BatchExecutor.apply(tool, batch);
		} catch (InterruptedException ie) {
			event.abort(null);
		}
	}
}
