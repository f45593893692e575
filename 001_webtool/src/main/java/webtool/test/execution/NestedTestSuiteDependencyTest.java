/*
 * Checks that tests which depend on a test suite run according to whether that suite succeeded or
 * failed. The deciding logic sits either in a nested suite or in the container suite itself. Each
 * case builds a root suite holding a "container" suite and two dependent tools, lets a
 * TestSuiteConfig fill the container with tools, runs root through TestExecutor and asserts that
 * only the expected dependent tool ran. WhilePassFailConfig adds a loop condition over a tool with
 * scripted per-call results, NoLogicConfig adds one fixed-result tool, and TestAdder can place one
 * more fixed-result tool before or after these. The load-test variants rerun the same cases with a
 * static flag switched on.
 */
package webtool.test.execution;

import com.ellelia.api.Context;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.RedirectionConsumer;
import com.ellelia.tool.Redirector;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import webtool.test.TestExecutor;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.test.logic.TestDependencyLogic;
import webtool.test.logic.TestLogic;
import webtool.test.logic.TestSuiteLogic;
import webtool.test.logic.WhilePassFailCondition;
import webtool.util.LoadTestStatusIndicator;

/**
 * Each test method passes a config and the expected container outcome to
 * verifyNestedTestSuiteDependency; apart from the static LoadTestStatusIndicator flag toggled by
 * the load-test variants, the cases share no state.
 */
public final class NestedTestSuiteDependencyTest {

	/**
	 * Adds one extra tool with a fixed result to a suite that a config has already filled, so the
	 * cases can show how a passing or failing neighbour changes the suite's outcome.
	 */
	public static final class TestAdder {
		
		/**
		 * BEFORE and AFTER place the extra tool in the container itself; the _NESTED values place
		 * it inside the container's first child suite.
		 */
		enum Location {BEFORE, AFTER, BEFORE_NESTED, AFTER_NESTED}

		private final Location testLocation;
		
		/** package-protected for external access */
		final boolean testWillSucceed;

		TestAdder(Location testLocation, boolean testWillSucceed) {
			this.testLocation = testLocation;
			this.testWillSucceed = testWillSucceed;
		}

		/**
		 * Must be called after the config has added its own tests. The nested locations read
		 * container.getTest(0) and cast it to TestSuite, which only holds once WhilePassFailConfig
		 * has added its nested suite with useNested true. The cases use the nested locations only
		 * in that situation.
		 */
		void addTest(TestSuite container) {
			TestSuite target = testLocation == Location.AFTER || testLocation == Location.BEFORE ? container
					: (TestSuite)container.getTest(0);
			// The tool ignores its input and answers the fixed testWillSucceed, so it gives the
			// same result on every call and in every loop iteration.
			Tool tool = Redirector.createTool("other", new RedirectionConsumer() {
				@Override
				public Object redirected(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
					return testWillSucceed;
				}
	
				public boolean isSuccessIndicator() {
					return true;
				}
			});
			ToolTest test = new ToolTest(tool, target);
			// BEFORE variants insert at index 0 so the extra tool sits ahead of everything the
			// config added; AFTER variants append it behind.
			if (testLocation == Location.BEFORE || testLocation == Location.BEFORE_NESTED) {
				target.addTest(0, test);
			} else {
				target.addTest(test);
			}
		}
	}
	
	/*
	 * tests loop until successes in which the last iteration succeeds or fails
	 */

	@Test
	public void testNestedLoopUntilSuccess() throws Exception {
		// Loop-until-success with the condition in a nested suite: [false, true] makes the
		// scripted tool return false and then true, and the container is expected to succeed,
		// while [false, false] is expected to fail.
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(true), null), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, true), null), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, false), null), false);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(true), new TestAdder(TestAdder.Location.AFTER, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, true), new TestAdder(TestAdder.Location.AFTER, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, false), new TestAdder(TestAdder.Location.AFTER, true)), false);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(true), new TestAdder(TestAdder.Location.BEFORE, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, true), new TestAdder(TestAdder.Location.BEFORE, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, false), new TestAdder(TestAdder.Location.BEFORE, true)), false);

		// A failing extra tool placed beside the nested suite in the container is expected to fail
		// the container in all three cases, whatever the nested loop ended with.
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(true), new TestAdder(TestAdder.Location.AFTER, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, true), new TestAdder(TestAdder.Location.AFTER, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, false), new TestAdder(TestAdder.Location.AFTER, false)), false);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(true), new TestAdder(TestAdder.Location.BEFORE, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, true), new TestAdder(TestAdder.Location.BEFORE, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, false), new TestAdder(TestAdder.Location.BEFORE, false)), false);

		// With the extra tool inside the nested suite, a [false] script beside a passing tool is
		// expected to succeed and beside a failing one to fail. A [false, true] script beside a
		// failing tool is expected to succeed, since the scripted tool returns true on its second
		// call.
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(true), new TestAdder(TestAdder.Location.AFTER_NESTED, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false), new TestAdder(TestAdder.Location.AFTER_NESTED, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(true), new TestAdder(TestAdder.Location.BEFORE_NESTED, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false), new TestAdder(TestAdder.Location.BEFORE_NESTED, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(true), new TestAdder(TestAdder.Location.AFTER_NESTED, false)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false), new TestAdder(TestAdder.Location.AFTER_NESTED, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, true), new TestAdder(TestAdder.Location.AFTER_NESTED, false)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(true), new TestAdder(TestAdder.Location.BEFORE_NESTED, false)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false), new TestAdder(TestAdder.Location.BEFORE_NESTED, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, true, Arrays.asList(false, true), new TestAdder(TestAdder.Location.BEFORE_NESTED, false)), true);
	}

	/**
	 * Reruns the same cases with the static load-testing flag set; the finally clears it even when
	 * an assertion fails, so the flag does not carry into test methods run later in the same JVM.
	 */
	@Test
	public void testNestedLoopUntilSuccessLoadTestMode() throws Exception {
		LoadTestStatusIndicator.setLoadTesting(true);
		try {
			testNestedLoopUntilSuccess();
		} finally {
			LoadTestStatusIndicator.setLoadTesting(false);			
		}
	}

	@Test
	public void testNotNestedLoopUntilSuccess() throws Exception {
		// Here the loop condition is installed on the container itself, so the scripted tool and
		// any extra tool share the same loop.
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(true), null), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(false, true), null), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(false, false), null), false);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(true), new TestAdder(TestAdder.Location.AFTER, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(false), new TestAdder(TestAdder.Location.AFTER, true)), true);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(true), new TestAdder(TestAdder.Location.BEFORE, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(false), new TestAdder(TestAdder.Location.BEFORE, true)), true);

		// Without nesting, a failing extra tool no longer fails every case: [true] beside it is
		// expected to pass, [false] to fail and [false, true] to pass.
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(true), new TestAdder(TestAdder.Location.AFTER, false)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(false), new TestAdder(TestAdder.Location.AFTER, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(false, true), new TestAdder(TestAdder.Location.AFTER, false)), true);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(true), new TestAdder(TestAdder.Location.BEFORE, false)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(false), new TestAdder(TestAdder.Location.BEFORE, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, true, Arrays.asList(false, true), new TestAdder(TestAdder.Location.BEFORE, false)), true);
	}

	@Test
	public void testNotNestedLoopUntilSuccessLoadTestMode() throws Exception {
		LoadTestStatusIndicator.setLoadTesting(true);
		try {
			testNotNestedLoopUntilSuccess();
		} finally {
			LoadTestStatusIndicator.setLoadTesting(false);			
		}
	}

	/*
	 * tests loop until failures in which the last iteration succeeds or fails
	 */

	@Test
	public void testNestedLoopUntilFail() throws Exception {
		// Loop-until-fail mirrors the success cases with inverted scripts: [true, false] returns
		// false on its second call and the container is expected to succeed, while [true, true] is
		// expected to fail.
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(false), null), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, false), null), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, true), null), false);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(false), new TestAdder(TestAdder.Location.AFTER, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, false), new TestAdder(TestAdder.Location.AFTER, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, true), new TestAdder(TestAdder.Location.AFTER, true)), false);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(false), new TestAdder(TestAdder.Location.BEFORE, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, false), new TestAdder(TestAdder.Location.BEFORE, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, true), new TestAdder(TestAdder.Location.BEFORE, true)), false);

		// As in the success cases, a failing tool beside the nested suite is expected to fail the
		// container for every script.
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(false), new TestAdder(TestAdder.Location.AFTER, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, false), new TestAdder(TestAdder.Location.AFTER, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, true), new TestAdder(TestAdder.Location.AFTER, false)), false);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(false), new TestAdder(TestAdder.Location.BEFORE, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, false), new TestAdder(TestAdder.Location.BEFORE, false)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, true), new TestAdder(TestAdder.Location.BEFORE, false)), false);

		// Inside the nested suite, a lone [true] script beside a passing extra tool is expected to
		// fail. The cases where either the scripted or the extra tool returns false are expected
		// to succeed.
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true), new TestAdder(TestAdder.Location.AFTER_NESTED, true)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, false), new TestAdder(TestAdder.Location.AFTER_NESTED, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(false), new TestAdder(TestAdder.Location.AFTER_NESTED, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true), new TestAdder(TestAdder.Location.BEFORE_NESTED, true)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true, false), new TestAdder(TestAdder.Location.BEFORE_NESTED, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(false), new TestAdder(TestAdder.Location.BEFORE_NESTED, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true), new TestAdder(TestAdder.Location.AFTER_NESTED, false)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(false), new TestAdder(TestAdder.Location.AFTER_NESTED, false)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(true), new TestAdder(TestAdder.Location.BEFORE_NESTED, false)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(true, false, Arrays.asList(false), new TestAdder(TestAdder.Location.BEFORE_NESTED, false)), true);
	}

	@Test
	public void testNestedLoopUntilFailLoadTestMode() throws Exception {
		LoadTestStatusIndicator.setLoadTesting(true);
		try {
			testNestedLoopUntilFail();
		} finally {
			LoadTestStatusIndicator.setLoadTesting(false);			
		}
	}

	@Test
	public void testNotNestedLoopUntilFail() throws Exception {
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(false), null), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(true, false), null), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(true, true), null), false);

		// With the extra tool sharing the container's loop, a [true] script beside a passing tool
		// is expected to fail, while the same script beside a failing tool is expected to succeed
		// further down.
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(true), new TestAdder(TestAdder.Location.AFTER, true)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(true, false), new TestAdder(TestAdder.Location.AFTER, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(false), new TestAdder(TestAdder.Location.AFTER, true)), true);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(true), new TestAdder(TestAdder.Location.BEFORE, true)), false);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(true, false), new TestAdder(TestAdder.Location.BEFORE, true)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(false), new TestAdder(TestAdder.Location.BEFORE, true)), true);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(true), new TestAdder(TestAdder.Location.AFTER, false)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(false), new TestAdder(TestAdder.Location.AFTER, false)), true);

		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(true), new TestAdder(TestAdder.Location.BEFORE, false)), true);
		verifyNestedTestSuiteDependency(new WhilePassFailConfig(false, false, Arrays.asList(false), new TestAdder(TestAdder.Location.BEFORE, false)), true);
	}

	@Test
	public void testNotNestedLoopUntilFailLoadTestMode() throws Exception {
		LoadTestStatusIndicator.setLoadTesting(true);
		try {
			testNotNestedLoopUntilFail();
		} finally {
			LoadTestStatusIndicator.setLoadTesting(false);			
		}
	}
	
	/**
	 * Builds a loop on the target suite: a TestSuiteLogic carrying a WhilePassFailCondition is
	 * installed there. The target's single scripted tool returns the next entry of
	 * iterationSuccesses on each call, and an optional TestAdder adds one more tool.
	 */
	static final class WhilePassFailConfig implements TestSuiteConfig {
		
		/**
		 * When true, the logic and tool go into a new child suite of the container; otherwise they
		 * go onto the container directly.
		 */
		private final boolean useNested;
		/**
		 * Handed to WhilePassFailCondition.setCondition; the until-success test methods pass true
		 * and the until-fail ones pass false.
		 */
		private final boolean whilePassFailCondition;
		/**
		 * One scripted result per tool call, in order; its size is also handed to the condition.
		 */
		final List<Boolean> iterationSuccesses;
		/**
		 * May be null, in which case no extra tool is added.
		 */
		private final TestAdder testAdder;

		WhilePassFailConfig(boolean useNested, boolean whilePassFailCondition, List<Boolean> iterationSuccesses, TestAdder testAdder) {
			this.useNested = useNested;
			this.whilePassFailCondition = whilePassFailCondition;
			this.iterationSuccesses = iterationSuccesses;
			this.testAdder = testAdder;
		}

		@Override
		public void configureTestSuite(TestSuite container) {
			TestSuite target = null;
			if (useNested) {
				TestSuite nested = new TestSuite("nested", container);
				container.addTest(nested);
				target = nested;
			} else {
				target = container;
			}
			// Logic and condition are bound to target, which is the nested suite when useNested is
			// set and the container otherwise.
			TestSuiteLogic tsLogic = new TestSuiteLogic(target);
			target.setTestSuiteLogic(tsLogic);
			// The condition receives the number of scripted results; the tool can answer no more
			// calls than that, since List.get past the end throws IndexOutOfBoundsException.
			WhilePassFailCondition whileCondition = new WhilePassFailCondition(iterationSuccesses.size(), target);
			tsLogic.setFlowCondition(whileCondition);
			whileCondition.setCondition(whilePassFailCondition);
			Tool tool = Redirector.createTool("tool", new RedirectionConsumer() {
				@Override
				public Object redirected(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
					// The call counter lives in the batch context under "iteration", and a missing
					// entry counts as 0. For [false, true], the first call stores 1 and returns
					// get(0) = false; the second call stores 2 and returns get(1) = true.
					Integer iteration = (Integer)batchContext.get("iteration");
					if (iteration == null) {
						iteration = 0;
					}
					batchContext.put("iteration", iteration + 1);
					return iterationSuccesses.get(iteration);
				}
	
				public boolean isSuccessIndicator() {
					return true;
				}
			});
			// The scripted tool is added before testAdder runs. A BEFORE location therefore still
			// lands ahead of it, and the nested locations find the nested suite at container index
			// 0.
			target.addTest(new ToolTest(tool, target));
			// Receives the container rather than target; TestAdder picks the nested suite itself
			// from the container's first test.
			if (testAdder != null) {
				testAdder.addTest(container);
			}
		}
	}

	/*
	 * tests simple tool success and fail cases
	 */

	@Test
	public void testNestedTestSuiteDependencyWhenSuccess() throws Exception {
		// One always-passing tool in a nested suite, so only the "run if container succeeds" tool
		// is expected to run.
		verifyNestedTestSuiteDependency(new NoLogicConfig(true, true), true);
	}

	@Test
	public void testNotNestedTestSuiteDependencyWhenSuccess() throws Exception {
		verifyNestedTestSuiteDependency(new NoLogicConfig(false, true), true);
	}

	@Test
	public void testNestedTestSuiteDependencyWhenFailure() throws Exception {
		verifyNestedTestSuiteDependency(new NoLogicConfig(true, false), false);
	}

	@Test
	public void testNotNestedTestSuiteDependencyWhenFailure() throws Exception {
		verifyNestedTestSuiteDependency(new NoLogicConfig(false, false), false);
	}

	/**
	 * Baseline config with no flow logic: target gets one tool with a fixed result, and the
	 * container's outcome is expected to equal testWillSucceed.
	 */
	static final class NoLogicConfig implements TestSuiteConfig {
		
		private final boolean useNested;

		/** package-protected for external access */
		final boolean testWillSucceed;

		NoLogicConfig(boolean useNested, boolean testWillSucceed) {
			this.useNested = useNested;
			this.testWillSucceed = testWillSucceed;
		}

		@Override
		public void configureTestSuite(TestSuite container) {
			TestSuite target = null;
			if (useNested) {
				TestSuite nested = new TestSuite("nested", container);
				container.addTest(nested);
				target = nested;
			} else {
				target = container;
			}
			Tool tool = Redirector.createTool("tool", new RedirectionConsumer() {
				@Override
				public Object redirected(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
					return testWillSucceed;
				}
	
				public boolean isSuccessIndicator() {
					return true;
				}
			});
			target.addTest(new ToolTest(tool, target));
		}
	}
	
	/**
	 * Fills the container suite before verifyNestedTestSuiteDependency adds the dependent tools to
	 * root; implementations may add a nested suite, logic and tools.
	 */
	private interface TestSuiteConfig {
		void configureTestSuite(TestSuite container);
	}

	/**
	 * Builds root as [container, success-dependent tool, failure-dependent tool], runs it, and
	 * checks that only the tool whose dependency matches nestedTestSuiteWillSucceed ran.
	 */
	private static void verifyNestedTestSuiteDependency(TestSuiteConfig testSuiteConfig, boolean nestedTestSuiteWillSucceed) throws Exception {

		// Shared by both dependent tools; each call records its tool's name and reports success.
		final List<String> testsThatRan = new ArrayList<String>();
		RedirectionConsumer testRanConsumer = new RedirectionConsumer() {
			@Override
			public Object redirected(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
				// The name is taken from the batch context's tool, so one consumer serves both
				// tools and the list shows which of them ran and how often.
				testsThatRan.add(batchContext.getTool().getName());
				return true;
			}

			public boolean isSuccessIndicator() {
				return true;
			}
		};

		TestSuite root = new TestSuite("root", null);
		root.setRunMode(1);

		/*
		 * container(-nested) test suite
		 */
		TestSuite container = new TestSuite("container", root);
		// The container is root's test 0, which both dependencies below refer to; the dependent
		// tools therefore end up at indexes 1 and 2.
		root.addTest(container);
		testSuiteConfig.configureTestSuite(container);

		/*
		 * test that depends on the test suite success
		 */
		root.addTest(new ToolTest(Redirector.createTool("run if container succeeds", testRanConsumer), root));
		// Test logic index 1 belongs to the tool just added as root's second test; its dependency
		// logic is pointed at the container with SUCCESS.
		TestDependencyLogic depLogic = ((TestLogic) root.getTestLogics().get(1)).getDependencyLogic();
		depLogic.setDependency(root.getTest(0));
		depLogic.setSuccess(TestDependencyLogic.SUCCESS);

		/*
		 * test that depends on the test suite failure
		 */
		root.addTest(new ToolTest(Redirector.createTool("run if container fails", testRanConsumer), root));
		// Same setup for the tool at index 2, this time with FAILURE.
		depLogic = ((TestLogic) root.getTestLogics().get(2)).getDependencyLogic();
		depLogic.setDependency(root.getTest(0));
		depLogic.setSuccess(TestDependencyLogic.FAILURE);

		/*
		 * run the test(s)
		 */
		TestExecutor.run(root, null, null, null, false, null);

		// The expected name is one of the two dependent tools. Comparing against a one-element
		// list fails if neither ran, both ran, or one ran more than once.
		String expectedTest = nestedTestSuiteWillSucceed ? "run if container succeeds" : "run if container fails";
		Assert.assertEquals(Arrays.asList(expectedTest), testsThatRan);
	}
}
