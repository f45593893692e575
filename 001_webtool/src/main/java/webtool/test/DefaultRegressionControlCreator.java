package webtool.test;

import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.Tool;

import java.util.Vector;

import webtool.diff.DiffTool;
import webtool.diff.RegressionOptions;

/**
 * Makes the regression controls of a tool test by running the test once with a recorder on
 * each output that controls go to. The recorder writes what the test produced into the diff
 * tool of that output as its control.
 */
public class DefaultRegressionControlCreator extends AbstractRegressionControlCreator {

	public boolean createRegressionControl(ToolTest toolTest, TestExecutor executor, RegressionOptions regOptions,
			int flags, TestBatchContext testBatchContext, TestSummary testSummary) throws InterruptedException {
		Tool tool = toolTest.getTool();
		if (!isRunnable(tool)) {
			return false;
		}
		setCurrentTest(toolTest);
		Vector<RegressionControlOutputRecorder> recorders = new Vector<RegressionControlOutputRecorder>();
		boolean created = false;
		boolean wasCreating = executor != null && executor.getCreatingRegressionControl();
		try {
			for (OutputProvider provider : ToolTestUtil.getDiffParents(tool)) {
				if (provider == null) {
					continue;
				}
				DiffTool diffTool = getOrAddDiffTool(provider);
				RegressionControlOutputRecorder recorder =
					new RegressionControlOutputRecorder(this, regOptions, toolTest, diffTool);
				if (recorder.attach(provider)) {
					recorders.add(recorder);
				}
			}
			if (executor != null) {
				executor.setCreatingRegressionControl(true);
			}
			toolTest.run(null, executor, flags, null, testBatchContext, testSummary);
		} finally {
			if (executor != null) {
				executor.setCreatingRegressionControl(wasCreating);
			}
			// Detaching a recorder that recorded nothing takes back a diff tool added for it.
			for (RegressionControlOutputRecorder recorder : recorders) {
				created |= recorder.detach();
			}
			clearAddedDiffTools();
			setCurrentTest(null);
		}
		if (testBatchContext != null) {
			toolTest.reportCreateRegressionResult(created, executor, testBatchContext, null);
		}
		return created;
	}
}
