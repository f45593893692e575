package webtool.loadtest.sim.component.soatest;

import com.ellelia.simulator.api.Engine;
import com.ellelia.util.StringUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import webtool.report.loadtest.TestReport;
import webtool.report.loadtest.TestSuiteReport;
import webtool.report.loadtest.TestSuiteReportCreator;
import webtool.test.Test;
import webtool.test.execution.TestReportHierarchy;
import webtool.test.execution.TestReportWrapper;

/**
 * A creator sits in iterationStarters only while its iteration is not running: starting removes
 * it, and completion puts it back.
 */
public class SoatestTestSuiteEventSequence implements TestReportWrapper
{
	/**
     * The report creators whose iterations start
     * with each test.
     */
	private Map<Test,List<TestSuiteReportCreator>> iterationStarters;
	
	/**
	 * A mapping from a test to the number of iterations that end with it
	 */
	private Map<Test,Integer> iterationEnders;
	
	/**
	 * Maintains a hierarchy of reports
	 */
	private TestReportHierarchy<SoatestTestSuiteEventNode> hierarchy;
	
	/**
	 * Used to retrieve the current run time
	 */
	private Engine engine;

	public SoatestTestSuiteEventSequence(
			Map<Test,List<TestSuiteReportCreator>> iterationStarters, 
			Map<Test,Integer> iterationEnders,
			Engine engine)
	{
		this.iterationStarters = iterationStarters;
		this.iterationEnders = iterationEnders;
		this.engine = engine;
		this.hierarchy = new TestReportHierarchy<SoatestTestSuiteEventNode>();
	}	
	
	/**
	 * A new test is starting
	 * @param test The test that is starting
	 */
	public void testStarting(Test test)
	{
		List<TestSuiteReportCreator> associatedCreators = iterationStarters.get(test);
		if(associatedCreators != null)
		{
			// for every associated creator, create a report
			for(TestSuiteReportCreator creator : associatedCreators)
			{
				TestSuiteReport report = creator.createReport();
				SoatestTestSuiteEventNode node = new SoatestTestSuiteEventNode(report, test, creator);
				report.setRelativeStartTime(engine.getRunTimeMs());
				hierarchy.iterationStarted(node);
			}
			// Clearing leaves an empty list in the map. Starting the same test again before an
			// iteration completes therefore makes no report and no warning.
			associatedCreators.clear();
		}
		else
		{
			Logger.getLogger().warn("No TestSuiteReports associated with the running test: "+test.getName()); //$NON-NLS-1$
		}
	}
	
	/**
	 * A test is finishing
	 * @param test The test that is finishing
	 * @param done Whether the iterations ending with this test are completed
	 */
	public void testComplete(Test test, boolean done)
	{
		Integer count = iterationEnders.get(test);
		// Nothing is closed unless done is true. In that case, count iterations are closed, and a
		// null result from the hierarchy is skipped.
		if(count != null && done)
		{
			for(int i = 0; i < count; i++)
			{
				SoatestTestSuiteEventNode completed = hierarchy.iterationComplete();
				if(completed != null)
				{
					addStartingTest(completed);
				}
			}
		}
	}
	
	/**
	 * When an iteration completes, add its creator back to the starting test list
	 * @param completed The iteration that completed
	 */
	private void addStartingTest(SoatestTestSuiteEventNode completed)
	{
		Test startingTest = completed.getStartingTest();
		TestSuiteReportCreator creator = completed.getTestSuiteReportCreator();
		
		// The list is missing only if the map passed in had no entry for this test.
		List<TestSuiteReportCreator> creators = iterationStarters.get(startingTest);
		if(creators == null)
		{
			creators = new LinkedList<TestSuiteReportCreator>();
			iterationStarters.put(startingTest, creators);
		}
		creators.add(0, creator);
	}
	
	/**
     * Passes a newly initialized report to the hierarchy,
     * unless it belongs to a test inside a scenario.
     * 
     * @param report The report that was initialized
     * @param wrapper The wrapper of the test the report belongs to
     */
	public void reportInitialized(TestReport report, SoatestTestWrapper wrapper)
	{
		// check if we need to even bother
		if(!isTestInsideScenario(report, wrapper)) 
		{
			hierarchy.reportInitialized(report);
		}
	}
	
	private boolean isTestInsideScenario(TestReport report, SoatestTestWrapper wrapper)
	{
		boolean isTestInsideScenario = false;
		// Only suite wrappers can hold a nested test. A report whose path differs from the suite's
		// belongs to a test inside it, and any other wrapper counts as not inside.
		if(wrapper instanceof SoatestTestSuiteWrapper)
		{
			String reportPath = report.getPathString();
			String wrapperPath = wrapper.getPathString();
			isTestInsideScenario = !StringUtil.equals(reportPath, wrapperPath);
		}
		return isTestInsideScenario;
	}
	
	/**
     * Wraps the report inside a SuiteReport if necessary.
     * @param report The report in question
     * @return Either the report passed in, or the report pointed to
     * by the hierarchy's current nodes
     */
	public TestReport wrapReportIfNecessary(TestReport report)
	{
		return hierarchy.wrapReportIfNecessary(report);
	}
	

}
