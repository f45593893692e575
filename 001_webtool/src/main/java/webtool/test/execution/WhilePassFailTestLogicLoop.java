package webtool.test.execution;

import com.ellelia.simulator.api.output.data.LongStats;

import java.util.List;
import java.util.Vector;

import webtool.report.loadtest.TestReport;
import webtool.test.TestSuite;
import webtool.test.logic.FlowCondition;
import webtool.test.logic.TestSuiteLogic;
import webtool.test.logic.WhilePassFailCondition;

/**
 *
 * This will run the test suite while the flow condition is satisfied.
 * The test suite is run at least once, then it is run again if the flow
 * condition is satisfied.
 * The condition is checked by wrapping the Test Suite in a
 * TestLogicLoop.
 *
 */
public class WhilePassFailTestLogicLoop extends TestLogicLoop {

	/**
	 * Reports are kept in run order, one per inner iteration that produced a report, and are
	 * merged lazily in getReport().
	 */
	private List<TestReport> _testReports = new Vector<TestReport>();
	private boolean _looped;
	private TestReport _mergedReport;

	public WhilePassFailTestLogicLoop(TestSuite testSuite, ExecutionData data) {
		super(testSuite, data);
	}

	@Override
	public boolean canCreateLoop() {
		// This loop never creates child loops. All the work happens inside loop().
		return false;
	}

	@Override
	public ExecutionLoop createLoop() {
		return null;
	}

	@Override
	public void loopComplete() throws InterruptedException {
	}

	@Override
	public boolean canLoop() {
		// True only until loop() has finished once.
		return !_looped;
	}

	@Override
	public void loop(ExecutionLoopContext context) throws InterruptedException {

		TestLogicLoop testLogicLoop = new TestLogicLoop(xSuite, data);

		CompositeExecutionLoop compositeExectionLoop = new CompositeExecutionLoop(testLogicLoop);

		do {
			compositeExectionLoop.loop(context);

			TestReportHelper helper = compositeExectionLoop.getReportHelper();
			TestReport testReport = helper.getReport();
			// Iterations without a report are skipped, so "last" in getReport() means the last
			// reported iteration.
			if(testReport != null) {
				_testReports.add(testReport);
			}

		}
		while (compositeExectionLoop.canLoop());

		_looped = true;
	}

	public TestReport getReport() {
		// The merged report is built once and cached. It stays null while no report has been
		// collected.
		if(_mergedReport == null && !_testReports.isEmpty()) {

			boolean condition = getLoopCondition();
			boolean success = true;
			long totalTime = 0;

			TestReport first = (TestReport) _testReports.get(0).clone();
			LongStats time = first.getExecTime();
			totalTime += time.getMax();
			// Every iteration except the last one counts only when its outcome differs from the
			// condition. The last one counts only when it matches. With condition true, fail,
			// fail, pass gives a success. A lone report is the last one, so it is checked with
			// the rule for the last iteration.
			success &= (_testReports.size() == 1 ? isSuccess(first) == condition : isSuccess(first) ^ condition);

			int size = _testReports.size();
			for(int i = 1;i < size;++i) {
				TestReport tr = _testReports.get(i);
				time = tr.getExecTime();
				totalTime += time.getMax();

				if (i == size-1) {
					// Test logic was checked with a while loop condition, so this iteration was run, while the logic was ^ condition.
					// There will be situations where the suite will run twice, with the second run satisfying the condition.
					// It still needs to count as a successful loop, as this is expected and acceptable behavior.
					success &= (isSuccess(tr) == condition);
				}
				else {
					// Test logic was checked with a while loop condition, so this iteration was run, while the logic was ^ condition.
					success &= (isSuccess(tr) ^ condition);
				}

				first.merge(tr);
			}

			_mergedReport = first;
			// The whole while-loop is reported as one run with either 0 or 1 failures.
			_mergedReport.setRunCount(1);
			_mergedReport.setFailureCount((success ? 0 : 1));

			// One sample of the summed per-iteration maxima. For maxima of 30 and 50 this gives
			// 80, and 6400 as its square.
			LongStats newTime = new LongStats(totalTime, totalTime, 1, totalTime, totalTime*totalTime);
			_mergedReport.setExecTime(newTime);
		}
		return _mergedReport;
	}

	private boolean isSuccess(TestReport testReport) {
		if(testReport.getFailureCount() == 0) {
			return true;
		}
		else {
			return false;
		}
	}

	private boolean getLoopCondition() {
		// Defaults to true when the suite has no logic, or when its flow condition is not a
		// WhilePassFailCondition.
		boolean ret = true;
		TestSuiteLogic logic = xSuite.getTestSuiteLogic();
		if(logic != null) {
			FlowCondition flowCondition = logic.getFlowCondition();
			if(flowCondition instanceof WhilePassFailCondition) {
				WhilePassFailCondition whileCondition = (WhilePassFailCondition) flowCondition;
				ret = whileCondition.getCondition();
			}
		}
		return ret;
	}

	@Override
	protected boolean keepRunning() {
		return false;
	}
}
