/*
 * Picks the execution loop for a test suite by checking, in order, whether the executor is
 * recording, whether penetration testing is active, and whether the suite is an immediate root
 * browser suite. If none of these holds, the test-logic factory decides. The recording and
 * penetration loops use a strategy of their own instead of the suite's concurrency setting. They
 * also stop once a single pass has completed.
 */
package webtool.test.execution;

import webtool.test.TestExecutor;
import webtool.test.TestSuite;
import webtool.test.TestUtil;
import webtool.test.execution.pentest.PenTestSequentialStrategy;

/**
 * Factory to create test suite loops.
 */
public final class TestSuiteExecutionLoopFactory
{

    /**
     * Private, so the class is used only through its static factory method.
     */
    private TestSuiteExecutionLoopFactory()
    {
    }

    /**
     * Factory to create test suite loops.
     */
    public static ExecutionLoop createTestSuiteLoop(final TestSuite suite, final ExecutionData data)
    {
        ExecutionLoop suiteLoop = null;

        // The order of checks matters: a recording run gets RecordingLoop even when penetration
        // testing is also active.
        if (isRecording(data))
        {
            suiteLoop = new RecordingLoop(suite, data);
        }
        else if (TestExecutionUtil.isPenTesting(data))
        {
            suiteLoop = new PenetrationLoop(suite, data);
        }
        else if (TestUtil.isImmediateRootBrowserTestSuite(suite))
        {
            suiteLoop = new BrowserTestingLoop(suite, data);
        }
        else
        {
            suiteLoop = TestLogicLoopFactory.createTestLogicLoop(suite, data);
        }

        return suiteLoop;
    }

    private static boolean isRecording(final ExecutionData data)
    {
        // When the data has no executor, the run counts as not recording.
        boolean isRecording = false;
        final TestExecutor executor = data.getExecutor();
        if (executor != null)
        {
            isRecording = executor.isRecording();
        }
        return isRecording;
    }

    private static class PenetrationLoop extends TestSuiteLoop
    {

        /**
         * Set after the first pass completes, which turns keepRunning false so no second pass is
         * requested.
         */
        boolean loopedOnce = false;

        public PenetrationLoop(final TestSuite suite, final ExecutionData data)
        {
            super(suite, data);
        }

        @Override
        protected TestExecutionStrategy createExecutionStrategy()
        {
            return new PenTestSequentialStrategy(xSuite);
        }

        @Override
        public void loop(final ExecutionLoopContext context) throws InterruptedException
        {
            super.loop(context);

            // If super.loop throws, loopedOnce stays false.
            loopedOnce = true;
        }

        @Override
        protected boolean keepRunning()
        {
            return !loopedOnce;
        }

        @Override
        protected void prepareForSetup()
        {
        }

        @Override
        protected void updateForLoopComplete()
        {
            // Do nothing
        }
    }

    private static class RecordingLoop extends TestSuiteLoop
    {
        private boolean loopedOnce = false;

        public RecordingLoop(final TestSuite suite, final ExecutionData data)
        {
            super(suite, data);
        }

        /**
         * We want to ignore <code>TestSuite.getRunConcurrently()</code> when
         * recording and use a strategy that always runs things sequentially.
         */
        @Override
        protected TestExecutionStrategy createExecutionStrategy()
        {
            // Used in place of the suite's concurrency setting.
            return new RecordingTestExecutionStrategy(xSuite);
        }

        @Override
        public void loop(final ExecutionLoopContext context) throws InterruptedException
        {
            super.loop(context);

            loopedOnce = true;
        }

        @Override
        protected boolean keepRunning()
        {
            // Same single-pass rule as PenetrationLoop: true only until loop has returned once.
            return !loopedOnce;
        }

        @Override
        protected void prepareForSetup()
        {
        }

        @Override
        protected void updateForLoopComplete() throws InterruptedException
        {
        }
    }
}
