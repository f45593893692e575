package webtool.test.execution;

import com.ellelia.util.BrowserType;

import webtool.test.TestBatchContext;
import webtool.test.TestSuite;
import webtool.test.logic.FlowConditionContext;
import webtool.test.logic.TestSuiteLogic;
import webtool.util.LoadTestStatusIndicator;

/**
 * BrowserTestingLoop runs a test logic loop once for each browser of the
 * suite's browser type, and twice when load testing configurations.
 *
 */
public final class BrowserTestingLoop implements ExecutionLoop, ExecutionLoopFactory
{
    private final ExecutionData data;
    private final TestSuite     xSuite;

    /**
     * Number of iterations started so far. It is published to the context as the browser iteration
     * count.
     */
    private int                 loops = 0;
    
    /**
     * Create a BrowserTestingLoop that can loop according to the specified
     * TestSuite
     * 
     * @param suite
     *            TestSuite whose browser type defines how many loops to
     *            perform.
     * @param data
     *            ExecutionData of the run.
     */
    public BrowserTestingLoop(TestSuite suite, ExecutionData data)
    {
        super();
        xSuite = suite;
        this.data = data;
        TestBatchContext testContext = data.getContext();
        // The context starts at 0 before any iteration.
        testContext.setBrowserIterationCount(loops);
    }

    public void loop(ExecutionLoopContext context) throws InterruptedException
    {
        // loopComplete publishes this count to the context.
        loops++;
    }

    public boolean canCreateLoop()
    {

        return true;
    }

    public ExecutionLoop createLoop()
    {
        TestSuiteLogic logic = xSuite.getTestSuiteLogicForBatchExecution();
        if (logic != null)
        {
            FlowConditionContext flowConditionContext = logic
                    .getFlowConditionContext();
            if (flowConditionContext != null)
            {
                // Flow conditions are reset so that each iteration evaluates the suite logic from
                // a fresh state.
                flowConditionContext.reset(data.getContext(), data
                        .getSummary());
            }
        }
        return TestLogicLoopFactory.createTestLogicLoop(xSuite, data);
    }

    public void loopComplete() throws InterruptedException{
        TestBatchContext context = data.getContext();
        context.setBrowserIterationCount(loops);
    }

    /**
     * Method to be called by canLoop() to test if we should continue looping or
     * not
     */
    protected boolean keepRunning()
    {
        boolean keepRunning = false;
        TestBatchContext tbc = data.getContext();

        BrowserType value = TestBatchContext.getTestSpecificBrowserType(xSuite, tbc);
        
        
        // Requires getTestSpecificBrowserType to return a non-null type.
        int browserCount = value.getBrowserCount(); 

        // Configuration mode ignores the browser count.
        if (LoadTestStatusIndicator.isLoadTestingConfigurationMode())
        {
            // load testing configuration mode runs a fixed two iterations
            keepRunning = loops < 2;
        }
        else if (browserCount > 0)
        {
            // For example, a browser count of 3 gives three iterations, with loops at 0, 1 and 2.
            keepRunning = (loops < browserCount);
        }
        else if (browserCount <= 0)
        {
            // A zero or negative count still runs one iteration.
            keepRunning = (loops < 1);
        }
        return keepRunning;
    }

    /**
     * This is a no-op method.
     * 
     */
    protected void prepareForSetup()
    {
        // Nothing to do for BrowserTestingLoop
    }

    /**
     * This is a no-op method.
     * 
     */
    protected void updateForLoopComplete() throws InterruptedException
    {
        // Nothing to do for BrowserTestingLoop
    }

    /**
     * This method does not need to do anything.
     * 
     * @see webtool.test.execution.ExecutionLoop#tearDown()
     */
    public void tearDown()
    {
        // No need to do anything
    }

    /**
     * This method does not need to do anything.
     * 
     * @see webtool.test.execution.ExecutionLoop#setup()
     */
    public void setup()
    {
       // no setup is necessary 
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSetup()
    {
        // always setup.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canLoop() 
    {
        return keepRunning();
    }

    /**
     * Return a {@link TestReportHelperImpl} instance
     */
    public TestReportHelper getReportHelper()
    {
        return new TestReportHelperImpl(null, data.getTestReportHierarchy());
    }
}
