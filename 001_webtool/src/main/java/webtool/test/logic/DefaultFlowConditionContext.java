package webtool.test.logic;

import webtool.test.TestBatchContext;
import webtool.test.TestSummary;

/**
 * This is the default FlowConditionContext used by the test framework.
 *
 */
public class DefaultFlowConditionContext implements FlowConditionContext {

   /**
    * Allows exactly one pass. keepRunning is true until ran is called, and reset allows one more
    * pass.
    */
   private boolean ran = false;

   @Override
  public boolean keepRunning(TestBatchContext context, TestSummary testSummary) {
      return !ran;
   }

   @Override
  public void ran(TestBatchContext context, TestSummary testSummary) {
      ran = true;
   }

   @Override
  public void reset(TestBatchContext context, TestSummary testSummary) {
      ran = false;
   }


   /**
    * This method always returns unused since the DefaultFlowConditionContext does not
    * use a condition.
    */
  @Override
  public ConditionMetStatus getSuccessIndicatingConditionMetStatus() {
    return ConditionMetStatus.UNUSED;
  }
}
