package webtool.test;

import com.ellelia.tool.BatchContext;

import webtool.report.loadtest.TestReport;
import webtool.tool.ErrorOutputBatchContext;

/**
 * Times one run of a tool test during a load test and writes the outcome into the test's load
 * test report: the run count, the execution time, and the failure and its errors.
 */
public class ToolTestLoadTestHelper {
	private long startTime = -1;

	/**
	 * Gets the report ready for a new run.
	 */
	public void prepare(TestReport report) {
		startTime = -1;
	}

	/**
	 * Marks the start of the run.
	 */
	public void beginLoadTestReport(ToolTest test, TestReport report, BatchContext bc) {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Records the run in the report: one more run, its time, and its outcome.
	 */
	public void endLoadTestReport(TestReport report, ToolTest test, boolean success, BatchContext bc) {
		if (report == null) {
			return;
		}
		report.setRunCount(report.getRunCount() + 1);
		if (startTime >= 0) {
			report.reportTestTime(startTime, true);
		}
		TestBatchContext tbc = findTestBatchContext(bc);
		if (tbc != null) {
			test.handleTestReport(report, success, bc, tbc);
		} else if (!success && report.getFailureCount() == 0) {
			report.incrementFailureCount();
		}
	}

	/**
	 * Ends the run: the traffic kept with the run's errors is dropped, since a load test keeps
	 * only the report, and the helper is ready for the next run.
	 */
	public void finish(TestReport report, BatchContext bc) {
		if (report != null && bc instanceof ErrorOutputBatchContext) {
			report.trimTraffic(((ErrorOutputBatchContext) bc).getOutput());
		}
		startTime = -1;
	}

	/**
	 * @return the test batch context the tool's context runs in, or null
	 */
	private static TestBatchContext findTestBatchContext(BatchContext bc) {
		BatchContext context = bc;
		while (context != null && !(context instanceof TestBatchContext)) {
			context = context.getParent();
		}
		return (TestBatchContext) context;
	}
}
