package webtool.test.execution;

import java.util.Stack;

import webtool.report.loadtest.ITestReportHierarchyNode;
import webtool.report.loadtest.TestReport;

public class TestReportHierarchy<T extends ITestReportHierarchyNode>
	implements TestReportWrapper
{
	/**
	 * Open iterations, with the innermost on top.
	 */
	private Stack<T> _runningReports = new Stack<T>();

	/**
	 * Finished iterations wait here until the next report is wrapped, which empties this stack.
	 */
	private Stack<T> _completedReports = new Stack<T>();

	/**
	 * Called after an iteration finishes.
	 * <p>
	 * If this is called before the TestReport is initialized no error occurs
	 *
	 * @return the TestReport associated with the iteration that has completed.
	 */
	public T iterationComplete()
	{
		T report = null;

		if (_runningReports.isEmpty() == false)
		{
			report = _runningReports.pop();
			_completedReports.push(report);
			report.iterationComplete();
		}

		return report;
	}

	/**
	 * Associate the TestReport with the current node.
	 */
	public void reportInitialized(final TestReport report)
	{
		if (_runningReports.isEmpty() == false)
		{
			final T suiteReport = _runningReports.peek();
			suiteReport.reportInitialized(report);
		}
	}

	/**
	 * Called whenever a data driven iteration starts
	 * @param newLoop the report node of the iteration that starts
	 */
	public void iterationStarted(final T newLoop)
	{
		if (_runningReports.isEmpty() == false)
		{
			final T lastLoopReport = _runningReports.peek();
			// The new iteration's output is attached to the enclosing iteration before the new one
			// becomes current.
			lastLoopReport.reportInitialized(newLoop.getTransactionOutput());
		}
		_runningReports.push(newLoop);
	}

	/**
	 * Check if the report should be wrapped whenever this node should run
	 * @return report a test report which may or may not be wrapped depending
	 * on the context the report is created in.
	 */
	@Override
	public TestReport wrapReportIfNecessary(
			final TestReport report)
	{
		if (_completedReports.isEmpty() == false)
		{
			// firstElement() is the bottom, earliest-completed entry; the report goes there.
			// Popping then links each entry into the one above it. Example: completed [A, B, C]
			// with C on top: the report is added to A, B's report is added to C, A's report is
			// added to B, and C's report is returned.
			final T suiteReport = _completedReports.firstElement();
			suiteReport.addReport(report);
			T parent = _completedReports.pop();
			TestReport wrappedReport = parent.getTestReport();

			while(_completedReports.isEmpty() == false)
			{
				final T child = _completedReports.pop();
				parent.addReport(child.getTestReport());
				parent = child;
			}
			return wrappedReport;
		}
		// With no completed iterations the report is returned unwrapped.
		return report;
	}

	public T getLatestReport()
	{
		T latest = null;
		if (_runningReports.isEmpty() == false)
		{
			latest = _runningReports.peek();
		}

		return latest;
	}
}
