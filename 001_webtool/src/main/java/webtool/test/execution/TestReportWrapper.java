package webtool.test.execution;

import webtool.report.loadtest.TestReport;

/**
 * Implementations return either the given report or an enclosing report that contains it.
 */
public interface TestReportWrapper
{
	/**
	 * Check if the report should be wrapped
	 *
	 * @return report a test report which may or may not be wrapped depending
	 * on the context the report is created in.
	 */
	public TestReport wrapReportIfNecessary(TestReport report);
}
