package webtool.test.logic;

import webtool.test.TestBatchContext;
import webtool.test.TestSummary;

/**
 *  when executing tests that must loop (such as the ForEach test)
 *  the test batch needs to know that it can perform more iterations.
 *  the FlowConditionContext makes this possible.  each loop concept
 *  must have its own context class which fulfills the API required
 *  by this interface
 * 
 */
public interface FlowConditionContext {
  
  /** return true if loop should keep running */
  boolean keepRunning(TestBatchContext context, TestSummary testSummary);
      
  /** connection between flow and condition; allows Context to
   *  know how many times the actions around it have run.
   */
  void ran(TestBatchContext context, TestSummary testSummary);
  
  /** perform necessary reset operation */
  void reset(TestBatchContext context, TestSummary testSummary);

  /**
   * Get the ConditionMetStatus which indicates a success. This allows the controlling logic
   * to know when the loop is being exited based on a condition and not something like a test failure.
   * 
   * @return If the condition is met and the condition indicates a success, the status is SUCCESS, 
   * if the condition is met and the condition indicates a failure the status is FAILURE. If no 
   * condition is used the status is UNUSED, useful when nesting contexts.
   */
  ConditionMetStatus getSuccessIndicatingConditionMetStatus();
  
  /**
   * This enumeration indicates if a condition has been met and whether meeting it
   * indicates a success or a failure.
   *
   */
  public enum ConditionMetStatus {
    /**
     * DefaultFlowConditionContext and NestedConditionContext always report UNUSED. SUCCESS and
     * FAILURE are for contexts that end on a condition, so the caller can tell that exit from
     * running out of passes.
     */
    SUCCESS,   // The condition was met AND maxLoop was not reached AND the condition indicates a success.
    FAILURE,   // The condition was met AND maxLoop was not reached AND the condition indicates a failure.
    UNUSED     // The condition is not used.
  }
}
