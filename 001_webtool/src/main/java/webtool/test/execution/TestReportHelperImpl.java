/*
 * Holds one report and the wrapper given at construction; both getters return exactly those
 * references, which are null if null was passed.
 */
package webtool.test.execution;

import webtool.report.loadtest.TestReport;

public class TestReportHelperImpl implements TestReportHelper
{
	private final TestReport _report;

	private final TestReportWrapper _wrapper;

	public TestReportHelperImpl(
			final TestReport report,
			final TestReportWrapper wrapper)
	{
		_report = report;
		_wrapper = wrapper;
	}

	@Override
	public TestReport getReport()
	{
		return _report;
	}

	@Override
	public TestReportWrapper getTestReportWrapper()
	{
		return _wrapper;
	}
}
