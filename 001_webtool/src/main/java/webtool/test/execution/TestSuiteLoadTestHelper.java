package webtool.test.execution;

import com.ellelia.simulator.AgentRunnerSemaphore;
import com.ellelia.simulator.RealTimeAgent;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathElement;

import java.util.Vector;

import webtool.report.loadtest.TestReport;
import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.TestSuiteReference;

public class TestSuiteLoadTestHelper
{
	/**
	 * Collects the test and then its ancestors, innermost first; entries whose parent is a
	 * TestSuiteReference are left out, but the walk continues upward until the parent is null.
	 */
	protected static void buildPathEntries(final Test test, final Vector<Test> entries)
	{
		final TestSuite parent = test.getParentTestSuite();
		if (!(parent instanceof TestSuiteReference))
		{
			entries.add(test);
		}
		if (parent != null)
		{
			buildPathEntries(parent, entries);
		}
	}

	/**
	 * Build a Path associated with the test meaning the hierarchy of suites, sub suites and
	 * test that must be navigated (in order from the top) in order to reach the test.
	 */
	public static Path getPath(final Test test)
	{
		final Path path = new Path();
		final Vector<Test> entries = new Vector<Test>();
		buildPathEntries(test, entries);

		// Walks from the outermost entry inward. Example: root > sub > t gives entries [t, sub,
		// root] and the path (0, root), (index of sub in root, sub), (index of t in sub, t).
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			int innerTestIndex = 0;
			final Test innerTest = entries.elementAt(i);

			// The outermost entry has no enclosing entry, so its index stays 0.
			if (i < entries.size() - 1)
			{
				final Test innerParent = entries.elementAt(i + 1);
				if (innerParent instanceof TestSuite)
				{
					innerTestIndex = ((TestSuite) innerParent).getIndexOf(innerTest);
				}
			}

			path.addPathElement(new PathElement(innerTestIndex, innerTest.getDisplayName()));
		}
		return path;
	}

	/**
	 * records the last invocation time on the current load test agent
	 */
	void endLoadTestReport(final long startTime, final TestReport report, final Test test, AgentRunnerSemaphore ltSemaphore)
	{
		// Without a semaphore or a current agent, nothing is recorded.
		if (ltSemaphore != null)
		{
			RealTimeAgent a = (RealTimeAgent)ltSemaphore.getCurrentAgent();
			if (a != null)
				a.setLastInvocationTime(System.currentTimeMillis());
		}
	}
}
