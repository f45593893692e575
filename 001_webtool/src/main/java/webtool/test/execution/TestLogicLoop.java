/*
 * Runs a test suite again and again for as long as the batch context's keepRunning decision, based
 * on the execution summary, allows. That decision is taken once before setup and again after each
 * completed pass, after the context has recorded that pass through ran. Concurrent or sequential
 * execution follows the suite's own setting. Success comes from the context's success-indicating
 * condition status when that status is decisive.
 */
package webtool.test.execution;

import com.ellelia.event.TestEvent;
import com.ellelia.event.TestIdentifierData;
import com.ellelia.util.EnumUtil;

import webtool.test.TestBatchContext;
import webtool.test.TestSuite;
import webtool.test.TestSummary;
import webtool.test.logic.FlowConditionContext;

public class TestLogicLoop extends TestSuiteLoop {

    /**
     * Cached decision returned by keepRunning(); it stays false until prepareForSetup or
     * updateForLoopComplete assigns it.
     */
    private boolean keepRunning = false;

    public TestLogicLoop(TestSuite testSuite, ExecutionData data) {
        super(testSuite, data);
    }

    /* (non-Javadoc)
     * @see webtool.test.execution.TestSuiteLoop#loop(webtool.test.execution.ExecutionLoopContext)
     */
    @Override
    public void loop(ExecutionLoopContext context) throws InterruptedException {
        super.loop(context);

        // report the iteration string
        if (null != xSuite.getTestSuiteLogic() && (null != xSuite.getTestSuiteLogic().getFlowCondition())
            && (null != data.getContext())) {
            // The iteration string is reported only after the superclass pass has finished, and
            // only when the suite has logic with a flow condition and a context exists.
            TestIdentifierData testIdentifierData = xSuite.getTestIdentifierData();
            String iteration = data.getContext().getTestLogicVariableString();
            data.getContext().report(new TestEvent(12, testIdentifierData, 0, iteration));
        }
    }

    @Override
    protected TestExecutionStrategy createExecutionStrategy() {
        TestExecutionStrategy strategy = null;
        if (xSuite.getRunConcurrently()) {
            strategy = new TestExecutionConcurrent(xSuite);
        }
        else {
            strategy = new TestExecutionSequential(xSuite);
        }
        return strategy;
    }

    @Override
    protected void prepareForSetup() {
        final TestBatchContext tbc = data.getContext();
        keepRunning = tbc.keepRunning(data.getSummary());
    };

    @Override
    protected boolean keepRunning() {
        return keepRunning;
    };

    @Override
    protected final void updateForLoopComplete() throws InterruptedException {
        final TestBatchContext tbc = data.getContext();
        final TestSummary testSummary = data.getSummary();
        // ran records the finished pass before keepRunning is asked again, so the new decision
        // sees whatever ran recorded.
        tbc.ran(testSummary);
        this.keepRunning = tbc.keepRunning(testSummary);
    }

    @Override
    public final boolean loopIsSuccess() {
        final FlowConditionContext.ConditionMetStatus conditionMetStatus =
            data.getContext().getSuccessIndicatingConditionMetStatus();

        boolean runSuccess;

        // Example: SUCCESS forces true even if the superclass would report failure. UNUSED quietly
        // falls back to the superclass result. Any other value also falls back, but is logged as
        // unexpected.
        switch (conditionMetStatus) {
            case SUCCESS:
                runSuccess = true;
                break;
            case FAILURE:
                runSuccess = false;
                break;
            default:
                runSuccess = super.loopIsSuccess();
                if (conditionMetStatus != FlowConditionContext.ConditionMetStatus.UNUSED) {
                    EnumUtil.logUnexpectedValueError(conditionMetStatus);
                }
        }

        return runSuccess;
    }
}
