/*
 * Counts down a loop budget taken from a WhileCondition. keepRunning reports whether any passes
 * remain, ran uses up one pass, and reset restores the starting budget so the same context can
 * drive the loop again.
 */
package webtool.test.logic;

import webtool.test.TestBatchContext;
import webtool.test.TestSummary;

public abstract class AbstractWhileConditionContext implements FlowConditionContext {

  protected int maxLoop;
  protected int originalMaxLoop;

  protected AbstractWhileConditionContext(WhileCondition whileCondition) {
    maxLoop = whileCondition.getMaxLoop();
    // A budget of zero or less is raised to 1, so a max loop of 0 still gives one true from
    // keepRunning before ran drops the count to 0.
    if( maxLoop < 1 ) {
      maxLoop = 1; // must run at least once;
    }
    originalMaxLoop = maxLoop;
  }

  /**
   * @see webtool.test.logic.FlowConditionContext#keepRunning(TestBatchContext, TestSummary)
   */
  @Override
  public boolean keepRunning(TestBatchContext context, TestSummary testSummary) {
    if( maxLoop > 0 ) {
      return true;
    }
    return false;
  }

  /**
   * @see webtool.test.logic.FlowConditionContext#ran(TestBatchContext, TestSummary)
   */
  @Override
  public void ran(TestBatchContext context, TestSummary testSummary) {
    maxLoop--;
  }

  /**
   * @see webtool.test.logic.FlowConditionContext#reset(TestBatchContext, TestSummary)
   */
  @Override
  public void reset(TestBatchContext context, TestSummary testSummary) {
    maxLoop = originalMaxLoop;
  }

}
