package webtool.test.execution;

import webtool.report.loadtest.TestReport;

/**
 * Helper class for loadtest
 */
public interface TestReportHelper
{
	/**
	 * @return the current report
	 */
	TestReport getReport();

	/**
	 * Returns the wrapper that may nest new reports in enclosing ones.
	 */
	TestReportWrapper getTestReportWrapper();
}
