package webtool.test;

import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.Tool;

import java.util.Iterator;
import java.util.Vector;

import webtool.diff.DiffTool;
import webtool.diff.RegressionOptions;

/**
 * Makes the regression controls of a tool test. A creator puts a {@link DiffTool} on each
 * output of the tool that regression controls go to (reusing one that is there), records the
 * test's output into it through a {@link RegressionControlOutputRecorder}, and takes back a
 * diff tool it added when nothing was recorded into it. Subclasses decide how the test is run
 * for this.
 */
public abstract class AbstractRegressionControlCreator {

	/** The diff tools this creator added, and the providers they were added to. */
	private final Vector<DiffTool> addedDiffTools = new Vector<DiffTool>();
	private final Vector<OutputProvider> addedDiffParents = new Vector<OutputProvider>();
	private ToolTest currentTest;

	/**
	 * Makes the regression controls of the test.
	 *
	 * @return true when a control was made
	 */
	public abstract boolean createRegressionControl(ToolTest toolTest, TestExecutor executor,
			RegressionOptions regOptions, int flags, TestBatchContext testBatchContext, TestSummary testSummary)
			throws InterruptedException;

	/**
	 * @return the test whose controls are being made, or null between runs
	 */
	protected ToolTest getCurrentTest() {
		return currentTest;
	}

	protected void setCurrentTest(ToolTest toolTest) {
		this.currentTest = toolTest;
	}

	/**
	 * @return the diff tool that the provider already outputs to, or a new one added to it
	 */
	protected DiffTool getOrAddDiffTool(OutputProvider provider) {
		Iterator<?> it = provider.getOutputs();
		while (it.hasNext()) {
			Object output = it.next();
			if (output instanceof DiffTool) {
				return (DiffTool) output;
			}
		}
		DiffTool diffTool = new DiffTool();
		provider.addOutput(diffTool);
		addedDiffTools.add(diffTool);
		addedDiffParents.add(provider);
		return diffTool;
	}

	/**
	 * Takes back the diff tools this creator added, when nothing was recorded into them.
	 */
	public void removeDiffToolIfNecessary() {
		for (int i = addedDiffTools.size() - 1; i >= 0; i--) {
			DiffTool diffTool = addedDiffTools.elementAt(i);
			if (!diffTool.getCreatedRegression()) {
				addedDiffParents.elementAt(i).removeOutput(diffTool);
				addedDiffTools.removeElementAt(i);
				addedDiffParents.removeElementAt(i);
			}
		}
	}

	/**
	 * Names the diff tool after its control, and has the test's tree show the new name; the
	 * tree holds the diff tool only through its provider, so it is told directly.
	 */
	public void setDiffToolNameViaHack(String name, DiffTool diffTool) {
		diffTool.setName(name);
		if (currentTest != null) {
			TestTreePanel panel = currentTest.findTestTreePanel();
			if (panel != null) {
				panel.updateTree();
			}
		}
	}

	/**
	 * Forgets the diff tools added for the last test, once they hold their controls.
	 */
	protected void clearAddedDiffTools() {
		addedDiffTools.clear();
		addedDiffParents.clear();
	}

	/**
	 * @return true when the tool is enabled to run
	 */
	protected static boolean isRunnable(Tool tool) {
		return tool != null && tool.isEnabled();
	}
}
