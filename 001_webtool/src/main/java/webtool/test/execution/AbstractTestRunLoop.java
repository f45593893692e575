package webtool.test.execution;

import com.ellelia.simulator.AgentRunnerSemaphore;
import com.ellelia.simulator.AgentRunnerThread;

import java.util.List;

import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.test.debug.Breakpoint;
import webtool.test.debug.DebugAssets;
import webtool.test.execution.debug.PausableLoop;
import webtool.util.LoadTestStatusIndicator;

/**
 * Abstract class that should be used by ExecutionLoop implementations that need
 * to run Test classes: each loop moves to the next test, createLoop() creates
 * the execution loop for that test, and the suite's observers are notified
 * when a test starts and when its loop completes.
 *
 */
public abstract class AbstractTestRunLoop implements ExecutionLoop, ExecutionLoopFactory
{
    /**
     * Position of the next test to take from tests. loop() advances it unless fixedIteration is
     * set.
     */
    private int                      index;
    private List<Test>               tests                 = null;
    private boolean                  isSetup               = false;
    protected boolean                currentTestSkipped    = false;
    /**
     * True from loopComplete until the next createLoop, so loopComplete finishes a test only once.
     */
    private boolean                  subLoopComplete       = true;
    private boolean                  loopedOnce;
    protected boolean                fixedIteration;
    protected boolean                singleTest;
    private long                     currentTestStartTime  = 0l;
    protected Test                   currentTest           = null;
    private TestSuiteLoadTestHelper  currentLoadTestHelper;
    protected ExecutionData          data;
    protected ExecutionData          currentData;
    protected TestSuite              suite;

    /**
     * The tests field is left empty and the isSetup field is set to false;
     * the tests are fetched in {@link #setup()}.
     * 
     */
    public AbstractTestRunLoop(ExecutionData data, TestSuite suite)
    {
        super();
        this.index = 0;
        this.data = data;
        this.suite = suite;
    }

    // this is the main implementation of ExecutionLoop
    // this loop will run all tests until canLoop() is false
    /**
     * {@inheritDoc}
     */
    public void loop(ExecutionLoopContext context) throws InterruptedException
    {
        // if the loop is running a single test that set through
        // setRunSingleTest then no need to set the current test since that
        // is what we really want to run every loop
        if (!fixedIteration)
        {
            // Requires setup() to have filled tests.
            currentTest = (Test) tests.get(index);
            index++;
        }
        // Once this is set, canLoop returns false in fixed-iteration mode.
        loopedOnce = true;

        doLoop();
    }

    protected void doLoop() throws InterruptedException
    {
        TestBatchContext tbc = data.getContext();
        // passTestLogic is only asked of ready tests, and in single-test mode it is treated as
        // passed. Because of short-circuiting, shouldRun is evaluated only when both checks hold.
        boolean ready = currentTest.isReady();
        boolean passedTestLogic = false;
        if (ready)
        {
            if (!singleTest)
            {
                passedTestLogic = currentTest.passTestLogic(tbc);
            }
            else
            {
                passedTestLogic = true;
            }
        }
        currentTestSkipped = !ready || !passedTestLogic
                || !currentTest.shouldRun(tbc);
        if (currentTestSkipped)
        {
            doTestSkipped(tbc, ready, passedTestLogic);
        }
        else
        {
            // The semaphore is handed over before observers learn that the test started.
            doSemaphore();
            doTestStarted();
        }
    }

    /**
     * Hands the semaphore of the current agent runner thread to the wrapper.
     */
    private void doSemaphore()
    {
        SemaphoreWrapper wrapper = data.getWrapper();
        // Only agent runner threads carry a semaphore. On other threads the wrapper keeps whatever
        // it had.
        if (wrapper != null&&Thread.currentThread() instanceof AgentRunnerThread)
        {
            wrapper.setSemaphore(((AgentRunnerThread)Thread.currentThread()).getSemaphore());
        }
    }

    /**
     * Waits the before delay if needed and notifies observers that the
     * current test started.
     * 
     * @throws InterruptedException
     */
    private void doTestStarted() throws InterruptedException
    {
        TestBatchContext tbc = data.getContext();
        // The before delay is never applied while load testing.
        if (!LoadTestStatusIndicator.isLoadTesting()
                && currentTest.hasBeforeDelay(tbc, suite.individuallyRunnable()))
        {
            Thread.sleep(currentTest.getBeforeDelay(tbc));
        }

        // Both values are consumed by loopComplete for the load test report.
        currentTestStartTime = System.currentTimeMillis();
        currentLoadTestHelper = new TestSuiteLoadTestHelper();

        // 0 marks the test as started; loopComplete sends 1 when it stops.
        suite.notifyObservers(currentTest, 0, tbc);
    }

    /**
     * Records the skipped current test.
     * 
     * @throws InterruptedException
     */
    private void doTestSkipped(TestBatchContext tbc, boolean isReady,
            boolean passedTestLogic) throws InterruptedException
    {
        if (currentTest instanceof ToolTest)
        {
            TestExecutionUtil
                    .createToolTestSummaryForSkippedTest(data.getExecutor(),
                            (ToolTest) currentTest, tbc, data.getSummary());
        }

        // Only a ready test that failed its logic is logged as skipped. Tests that are not ready,
        // or whose shouldRun returns false, are not logged.
        if (isReady && !passedTestLogic)
        {
            tbc.logTestSkippedResult(currentTest);
        }
    }


    private AgentRunnerSemaphore getSemaphore()
    {
       SemaphoreWrapper wrapper = data.getWrapper();
       
       return wrapper != null?wrapper.getSemaphore():null;
    }

    /**
     * Returns a {@link NullTestReportHelper}.
     * 
     * @see webtool.test.execution.ExecutionLoop#getReportHelper()
     */
    public TestReportHelper getReportHelper()
    {
        return new NullTestReportHelper();
    }

    /**
     * Loops while tests remain and {@link #shouldStopRunningAllTests(TestBatchContext)}
     * is false. When a single test is set using {@link #setRunSingleTest(Test)}
     * this method returns true only the first time.
     * 
     */
    public boolean canLoop() throws InterruptedException
    {
        TestBatchContext tbc = data.getContext();
        // In fixed-iteration mode this result is replaced below.
        boolean canLoop = index < tests.size()
                && !shouldStopRunningAllTests(tbc);
        if (fixedIteration)
        {
            canLoop = !loopedOnce;
        }
        // When load testing, event monitors and tests that would be skipped
        // are stepped over here.
        if (canLoop
                && LoadTestStatusIndicator.isLoadTesting() && !fixedIteration)
        {
            // A skipped test goes through loop(null), which advances index and runs doLoop on it;
            // an event monitor that would run only advances index, except in a TestRunLoop, whose
            // doLoop hands it on. The recursive canLoop then checks the next one. Each consecutive
            // stepped-over test adds one level of recursion.
            Test test = (Test) tests.get(index);
            boolean eventMonitor = TestExecutionUtil.isEventMonitor(test);
            boolean ready = test.isReady();
            boolean passedTestLogic = ready ? test.passTestLogic(tbc) : false;
            boolean currentTestSkipped = !ready || !passedTestLogic
                    || !test.shouldRun(tbc);
            if (eventMonitor || currentTestSkipped)
            {
                // step past this test
                if (eventMonitor && !currentTestSkipped && !(this instanceof TestRunLoop))
                {
                    index++;
                }
                else
                {
                    loop(null);
                }
                canLoop = canLoop();
            }
        }
        return canLoop;
    }

    protected abstract List<Test> getTests();

    protected abstract boolean shouldStopRunningAllTests(TestBatchContext context);

    /**
     * {@inheritDoc}
     */
    public boolean isSetup()
    {
        return isSetup;
    }

    /**
     * {@inheritDoc}
     */
    public void setup() throws InterruptedException
    {
        if (!fixedIteration)
        {
            // In fixed-iteration mode the test from setRunSingleTest stays current.
            index = 0;
        }
        tests = getTests();
        if (!fixedIteration && index < tests.size())
        {
            currentTest = (Test) tests.get(index);
        }
        isSetup = true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canCreateLoop()
    {
        // No sub-loop is created for a skipped test.
        return !currentTestSkipped;
    }

    /**
     * {@inheritDoc}
     */
    public ExecutionLoop createLoop()
    {
        ExecutionLoop loop = null;
        if (currentTest != null)
        {
            int flags = data.getFlags();
            // The sub-loop gets its own ExecutionData; its success is merged into data in
            // loopComplete.
            currentData = new ExecutionData(data);
            currentData.setFlags(TestExecutionUtil.updateFlags(flags));
            loop = currentTest.createExecutionLoop(currentData);

            DebugAssets debugAss = currentTest.getDebugAssets();
            if (debugAss != null && debugAss.hasBreakpoint())
            {
                Breakpoint bp = debugAss.getBreakpoint();
                // Wrapped so the run halts at the breakpoint.
                loop = new PausableLoop(loop, bp);
            }
        }
        // Marks that loopComplete still has to finish this test.
        subLoopComplete = false;
        return loop;
    }

    /**
     * On loop complete update the success of the execution data, end the
     * {@link TestSuiteLoadTestHelper} report if running load test or wait the
     * test's after delay otherwise, and notify the test suite execution
     * observers that the test stopped.
     * 
     */
    public void loopComplete() throws InterruptedException
    {
        // only finish a test that was started and whose sub-loop has not
        // completed yet
        if (!currentTestSkipped && !subLoopComplete)
        {            data.updateSuccess(currentData.isSuccess());
            TestBatchContext tbc = data.getContext();
            // if tests are not being load tested then allow the "after"
            // delay to be executed here
            if (LoadTestStatusIndicator.isLoadTesting())
            {
                // The report uses the start time and helper set in doTestStarted. The after delay
                // is not applied while load testing.
                AgentRunnerSemaphore ltSemaphore = getSemaphore();
                TestReportHelper helper = getReportHelper();
                currentLoadTestHelper.endLoadTestReport(currentTestStartTime,
                                                        helper.getReport(),
                                                        currentTest,
                                                        ltSemaphore);
            }
            else
            {
                if (currentTest.hasAfterDelay(tbc, suite
                        .individuallyRunnable()))
                {
                    Thread.sleep(currentTest.getAfterDelay(tbc));
                }
            }

            // 1 marks the test as stopped, pairing with the 0 sent when it started.
            suite.notifyObservers(currentTest, 1, data.getContext());
        }
        // Set even for a skipped test, so repeated calls do nothing until the next createLoop.
        subLoopComplete = true;
    }
    
    protected Test getCurrentTest()
    {
        return currentTest;
    }
    
    protected ExecutionData getData()
    {
        return data;
    }

    /**
     * Set the single test that will run in loop. This causes
     * {@link #canLoop()} to return true only the first time.
     * 
     */
    public void setRunSingleTest(Test test)
    {
        // index is not advanced in this mode, and setup leaves it unchanged.
        this.currentTest = test;
        fixedIteration = true;
    }

    public void setSingleTest(boolean singleTest)
    {
        this.singleTest = singleTest;
    }
}
