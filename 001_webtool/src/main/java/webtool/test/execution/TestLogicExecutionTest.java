package webtool.test.execution;

import com.ellelia.api.Context;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.RedirectionConsumer;
import com.ellelia.tool.Redirector;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.VectorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import webtool.test.TestExecutor;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.test.logic.IntegerCondition;
import webtool.test.logic.TestDependencyLogic;
import webtool.test.logic.TestLogic;
import webtool.test.logic.TestLogicInteger;
import webtool.test.logic.TestLogicVariable;

/**
 * Tests to ensure that the TestLogic that we configure actually gets run.
 */
public final class TestLogicExecutionTest
{
	/**
	 * A full scenario run must honor the failure dependency set by FirstTestFailureConfiguration.
	 */
	@Test
	public void testUseFailureLogicWhenRunningScenario() throws Exception
	{
		verifyUseLogicWhenRunningScenario(new FirstTestFailureConfiguration());	
	}
	
	/**
	 * Running one test directly must bypass that same dependency.
	 */
	@Test
	public void testIgnoreFailureLogicWhenRunningSingleTest()
		throws Exception
	{
		verifyIgnoreLogicWhenRunningSingleTest(new FirstTestFailureConfiguration());
	}
	
	@Test
	public void testUseVariableWhenRunningScenario() throws Exception
	{
		verifyUseLogicWhenRunningScenario(new VariableConfiguration());	
	}
	
	@Test
	public void testIgnoreVariableWhenRunningSingleTest()
		throws Exception
	{
		verifyIgnoreLogicWhenRunningSingleTest(new VariableConfiguration());
	}

	/**
	 * Runs the whole suite before and after configure() and compares the tool names recorded, in
	 * run order.
	 */
	private static void verifyUseLogicWhenRunningScenario(
		LogicConfiguration config) throws Exception
	{
		List<String> testRanList = new ArrayList<String>();
		
		TestSuite ts = 
			createTestSuiteToCollectExecutionTestNames(testRanList);

		// Sanity check:
		testRanList.clear();
		// Baseline run with no logic: all five tools run in tree order, so any name missing later
		// is caused by the configured logic.
		TestExecutor.run(ts, null, null, null, false, null);
		Assert.assertEquals(
			Arrays.asList("rootA", "rootB", "subA", "subB", "notDependentOnFailure"),
			testRanList);
		
		// Add conditions to tests:
		config.configure(ts);
		
		// Run the test suite again:
		testRanList.clear();
		// After configure(), rootB and sub are skipped; because sub itself is skipped, subA and
		// subB never run either.
		TestExecutor.run(ts, null, null, null, false, null);
		
		// Make sure the conditions were applied properly:
		// rootB through subB shouldn't run anymore:
		Assert.assertEquals(
			Arrays.asList("rootA", "notDependentOnFailure"),
			testRanList);
	}

	/**
	 * Runs each top-level test on its own, before and after configure(); the recorded names must
	 * be the same both times because single-test runs ignore dependencies and conditions.
	 */
	private static void verifyIgnoreLogicWhenRunningSingleTest(
		LogicConfiguration config)
		throws Exception
	{
		List<String> testRanList = new ArrayList<String>();
		TestSuite ts =
			createTestSuiteToCollectExecutionTestNames(testRanList);

		// Run the tests individually to begin with
		testRanList.clear();
		// Indices follow addTest order: 0 rootA, 1 rootB, 2 sub, 3 notDependentOnFailure.
		TestExecutor.run(ts.getTest(0), null, null, null, false, null);
		Assert.assertEquals(Arrays.asList("rootA"), testRanList);
		
		testRanList.clear();
		TestExecutor.run(ts.getTest(1), null, null, null, false, null);
		Assert.assertEquals(Arrays.asList("rootB"), testRanList);
		
		testRanList.clear();
		TestExecutor.run(ts.getTest(2), null, null, null, false, null);
		Assert.assertEquals(Arrays.asList("subA", "subB"), testRanList);
			// Make sure we run all its children when running the suite
		
		testRanList.clear();
		TestExecutor.run(ts.getTest(3), null, null, null, false, null);
		Assert.assertEquals(Arrays.asList("notDependentOnFailure"), testRanList);

			
		
		// Add conditions to tests:
		config.configure(ts);
		
		// Run the tests individually again:
		testRanList.clear();
		TestExecutor.run(ts.getTest(0), null, null, null, false, null);
		Assert.assertEquals(Arrays.asList("rootA"), testRanList);
			// rootA
		
		testRanList.clear();
		TestExecutor.run(ts.getTest(1), null, null, null, false, null);
		Assert.assertEquals(Arrays.asList("rootB"), testRanList);
			// rootB
		
		testRanList.clear();
		TestExecutor.run(ts.getTest(2), null, null, null, false, null);
		Assert.assertEquals(Arrays.asList("subA", "subB"), testRanList);
			// The suite should run both of its children.
		
		testRanList.clear();
		TestExecutor.run(ts.getTest(3), null, null, null, false, null);
		Assert.assertEquals(Arrays.asList("notDependentOnFailure"), testRanList);
			// notDependentOnFailure
	}
	
	private static interface LogicConfiguration
	{
		public void configure(TestSuite ts);
	}
	
	private static class FirstTestFailureConfiguration implements LogicConfiguration
	{

		@Override
		public void configure(TestSuite ts)
		{
			// Every test but the first and last depends on the first test:
			for (final TestLogic logic : ts.getTestLogics().subList(1, ts.getTestLogics().size() - 1))
			{
				final TestDependencyLogic depLogic = logic.getDependencyLogic();
				// rootA always passes because the consumer returns true, so a dependency on its
				// failure is never met.
				depLogic.setDependency(ts.getTest(0));

				// Depend on the failure of the first test:
				depLogic.setSuccess(TestDependencyLogic.FAILURE);
			}
		}
		
	}
	
	/**
	 * Adds a test variable that has a value equal to 1.
	 * Every test other than the first and last gets configured
	 * to require that the test variable is 99.
	 * 
	 * The test variable should never be set to 99 in other tests. 
	 */
	private static class VariableConfiguration implements LogicConfiguration
	{
		@Override
		public void configure(TestSuite ts)
		{
			// Add a test variable:
			final TestLogicVariable logicVar = new TestLogicInteger();
			// The value 1 never equals the 99 required below, so the condition never holds.
			logicVar.setValue("1", null);
			// Replaces the suite's variable list with this single variable.
			ts.setTestLogicVariables(VectorUtil.singletonVector(logicVar));

			// Add a condition to every test but the first and last:
			final IntegerCondition condition =
				new IntegerCondition(logicVar.getName(), 99 /* value */, 0);

			// The same condition instance is shared by rootB and sub.
			for (final TestLogic logic : ts.getTestLogics().subList(1, ts.getTestLogics().size() - 1))
			{
				logic.createCondition().setVariableCondition(condition);
			}
		}
	}

	/**
	 * Builds up the following structure:
	 * 
	 * root ("root")
	 *   rootA ("rootA")
	 *   rootB ("rootB")
	 *   sub ("sub")
	 *     subA ("subA")
	 *     subB ("subB")
	 *   notDependentOnFailure ("notDependentOnFailure")
	 * 
	 * We use tools with names, and every tool redirects to the same redirection
	 * consumer.  We store the names of tools that actually run and test their
	 * dependencies and conditions.
	 */
	private static TestSuite createTestSuiteToCollectExecutionTestNames(
		final Collection<String> testsThatRan)
	{
		// One consumer is shared by every tool, so the collection records names across the whole
		// tree in execution order.
		final RedirectionConsumer testRanConsumer = new RedirectionConsumer()
		{

			@Override
			public Object redirected(
					ToolUsable input,
					BatchContext batchContext, 
					Context context)
				throws InterruptedException
			{
				// The recorded name is the one given in createTool().
				testsThatRan.add(batchContext.getTool().getName());
				// Returning true makes every tool pass, which the failure-dependency case relies
				// on.
				return true;
			}
			
			/**
			 * The collector returns <code>true</code> every time
			 * so that we know which tests actually ran.
			 */
			public boolean isSuccessIndicator()
			{
				return true;
			}
		};
		
		final TestSuite ts = new TestSuite("root", null);
		ts.setRunMode(1);
		ts.addTest(new ToolTest(createTool("rootA", testRanConsumer), ts));
		ts.addTest(new ToolTest(createTool("rootB", testRanConsumer), ts));
		
		// sub is added before notDependentOnFailure so that it sits at index 2 and the last test
		// stays last.
		final TestSuite sub = new TestSuite("sub", ts);
		sub.setRunMode(0);
		ts.addTest(sub);
		sub.addTest(new ToolTest(createTool("subA", testRanConsumer), sub));
		sub.addTest(new ToolTest(createTool("subB", testRanConsumer), sub));
		ts.addTest(new ToolTest(createTool("notDependentOnFailure", testRanConsumer), ts));
		
		return ts;
	}

	private static Tool createTool(
		final String name,
		final RedirectionConsumer consumer)
	{
		final Redirector tool = new Redirector();
		tool.setName(name);
		tool.setRedirectionConsumer(consumer);
		return tool;
	}
}
