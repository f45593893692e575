package webtool.test.execution;

import com.ellelia.simulator.api.path.Path;

import webtool.report.loadtest.ITestReportHierarchyNode;
import webtool.report.loadtest.TestSuiteReport;
import webtool.test.TestSuite;

/**
 * This class will handle all the TestSuiteReport creation for a TestSuite.
 * We share the basic TestSuiteReport functionality with all of our ExecutionLoops.
 * This also handles the creation of proper TestReportHelpers that will work with our
 * underlying TestReportHierarchy.
 *
 */
public class TestSuiteReportHandler {
	
	private TestSuite _testSuite;
	private TestSuiteReport _report;
	private TestReportHierarchy<ITestReportHierarchyNode> _hierarchy;
	
	public TestSuiteReportHandler(TestSuite suite, TestReportHierarchy<ITestReportHierarchyNode> hierarchy) {
		_testSuite = suite;
		_hierarchy = hierarchy;
	}
	
	/**
	 * Every setup() starts one iteration in the hierarchy, and it must be matched by one
	 * loopComplete().
	 */
	public void setup() {
		_hierarchy.iterationStarted(getReport());
	}
	
	public void loopComplete() {
		_hierarchy.iterationComplete();
	}
	
	/**
	 * Built lazily once, then reused for every iteration and by every helper this handler returns.
	 */
	public TestSuiteReport getReport() {
		if (_report == null) {
			_report = createReport();
		}
		return _report;
	}
	
	public TestReportHelper getReportHelper() {
		// A new helper is returned on each call, but all helpers share one report and one
		// hierarchy.
		return new TestReportHelperImpl(getReport(), _hierarchy);
	}
	
	private TestSuiteReport createReport() {
		// TODO: Cache path in TestSuite??
		final Path suitePath = TestSuiteLoadTestHelper.getPath(_testSuite);
		
		// Have to get Unique index suite name
		TestSuite parent = _testSuite.getParentTestSuite();
		String parentSuiteName = null;
		// A root suite gets index 0 and its own display suffix. A nested suite gets its position
		// in the parent and the parent's suffix.
		int index = 0;
		if(parent != null) {
			parentSuiteName = parent.getDisplaySuffix();
			index = parent.indexOf(_testSuite);
		}
		else {
			parentSuiteName = _testSuite.getDisplaySuffix();
		}
		String suiteName = _testSuite.getDisplayName();
		
		return new TestSuiteReport(parentSuiteName, index, suiteName, null, suitePath);
	}
}
