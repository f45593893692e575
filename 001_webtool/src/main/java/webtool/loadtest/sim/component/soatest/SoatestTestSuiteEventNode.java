package webtool.loadtest.sim.component.soatest;

import webtool.report.loadtest.ITestReportHierarchyNode;
import webtool.report.loadtest.SOAPRPCToolTestReport;
import webtool.report.loadtest.TestReport;
import webtool.report.loadtest.TestSuiteReport;
import webtool.report.loadtest.TestSuiteReportCreator;
import webtool.test.Test;

/**
 * Delegates report calls to the wrapped TestSuiteReport. It keeps the starting test and creator so
 * a finished iteration can hand the creator back to that test.
 */
public class SoatestTestSuiteEventNode implements ITestReportHierarchyNode {
	private TestSuiteReport _report = null;
	private Test _startingTest = null;
	private TestSuiteReportCreator _reportCreator = null;

	public SoatestTestSuiteEventNode(TestSuiteReport report,
			Test startingTest, 
			TestSuiteReportCreator creator) 
	{
		// All three fields are set once here and never changed.
		_report = report;
		_startingTest = startingTest;
		_reportCreator = creator;
	}
	
	/**
     * Ends an iteration of this test
     */
	public void iterationComplete() { _report.iterationComplete(); }

	/**
     * Indicates this report was added to the node
     * @param report The child report that was added
     */
	public void reportInitialized(TestReport report) { _report.reportInitialized(report); }

	/**
     * Returns the root transaction output
     * @return root transaction output
     */
	public SOAPRPCToolTestReport getTransactionOutput() { return _report.getTransactionOutput(); }

	/**
	 * Adds a report to this node
	 * @param report The report to add
	 */
	public void addReport(TestReport report) { _report.addReport(report); }
	
	/**
	 * Retrieves the report that was created
	 * @return The report that was created.
	 */
	public TestReport getTestReport() { return _report; }
	
	/**
	 * Retrieves the test that started this
	 * @return The test that started this
	 */
	public Test getStartingTest() { return _startingTest; }
	
	/**
	 * Retrieves the report creator that was used to create the TestSuiteReport
	 * @return The report creator
	 */
	public TestSuiteReportCreator getTestSuiteReportCreator() { return _reportCreator; }
}
