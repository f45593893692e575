package webtool.test.execution;

import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.test.execution.pentest.AttackDataLoop;
import webtool.test.logic.TestSuiteLogic;
import webtool.test.logic.WhilePassFailCondition;
import webtool.util.LoadTestStatusIndicator;

/**
 * Chooses loop types for suites and single tests.
 */
public class TestLogicLoopFactory {

    /**
     * helper method to create the right execution loop for 
     * the test logic
     */
    public static TestLogicLoop createTestLogicLoop(final TestSuite suite, final ExecutionData data) {
        TestLogicLoop ret = null;
        // Only a suite whose own flow condition is WhilePassFailCondition, during load testing,
        // gets the special loop.
        if (inWhilePassFailLoopDuringLoadTesting(suite, data)) {
            // only the While Pass/Fail suite itself uses WhilePassFailTestLogicLoop
            ret = new WhilePassFailTestLogicLoop(suite, data);
        } else {
            ret = new TestLogicLoop(suite, data);
        }
        return ret;
    }

    /**
     * While pass/fail test execution during load
     * testing is handled in a special way. this checks for scenario.
     */
    private static boolean inWhilePassFailLoopDuringLoadTesting(final TestSuite suite, 
        final ExecutionData data) {
        boolean ret = false;
        if (LoadTestStatusIndicator.isLoadTesting()) {
            TestSuiteLogic logic = suite.getTestSuiteLogic();
            // A suite without logic always gets a plain TestLogicLoop.
            if (null != logic) {
                ret = logic.getFlowCondition() instanceof WhilePassFailCondition;
            }
        }
        return ret;
    }

    /**
     * helper method to create the right execution loop based on the test type
     */
    public static ExecutionLoop createTestLoop(final Test test, final ExecutionData data) {
        // Callers that don't pass a flag get standalone = true.
        return createTestLoop(test, data, true);
    }

    /**
     * helper method to create the right execution loop based on the test type
     */
    public static ExecutionLoop createTestLoop(final Test test, final ExecutionData data, 
        final boolean standalone) {

        ExecutionLoop loop = null;

        final boolean showIterations = TestExecutionUtil.checkIterationOption(test);
        final TestBatchContext tbc = data.getContext();

        // Under pen testing a ToolTest always gets an AttackDataLoop, ahead of the iteration
        // handling.
        if (test instanceof ToolTest && TestExecutionUtil.isPenTesting(data)) {
            loop = new AttackDataLoop(test, data);
        } else if (!(test instanceof TestSuite) && showIterations && 
            (null == tbc || !tbc.isCreatingRegressionControl())) {

            // This replaces the context in the caller's data, so the caller sees the new context
            // after this returns.
            if (LoadTestStatusIndicator.isLoadTesting()) {
                // during load testing, run with a context created for this test
                TestBatchContext c = TestBatchContext.createFromWithoutRefresh(data.getContext(),
                        test, false);
                data.setContext(c);
            }
            final TestLoopFactory factory = 
                new TestLoopFactory() {
                @Override
                public ExecutionLoop createTestLoop(final ExecutionData data) {
                    // Each created loop runs only this test inside its parent suite; single-test
                    // mode makes TestRunLoop run event monitors inline.
                    final TestRunLoop loop = new TestRunLoop(data, test.getParentTestSuite());
                    loop.setRunSingleTest(test);
                    loop.setSingleTest(true);

                    return loop;
                }
            };
            loop = new DataSourceTestLoop(data, factory, test, standalone);
        } else {
            // Suites, tests without the iteration option, and regression-control creation all use
            // the test's own loop.
            loop = test.createExecutionLoop(data);
        }

        return loop;
    }
}
