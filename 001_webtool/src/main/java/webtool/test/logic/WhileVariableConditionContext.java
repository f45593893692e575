/*
 * Drives a while loop from a test-logic variable. Each check tests the variable's current value
 * against the set condition, then applies the stored mode to that value. The loop continues only
 * while every check so far has passed and the inherited loop check agrees. With no condition or no
 * such variable, only the inherited check decides.
 */
package webtool.test.logic;

import webtool.test.TestBatchContext;
import webtool.test.TestSummary;

public final class WhileVariableConditionContext
extends AbstractWhileConditionContext
{
  private boolean keepRunning = true;

  private VariableCondition variableCondition;
  
  private int mode;

  public WhileVariableConditionContext(WhileVariableCondition whileCondition)
  {
    super(whileCondition);
    variableCondition = whileCondition.getVariableCondition().getVariableCondition();
    mode = whileCondition.getMode();
  }

  public boolean keepRunning(TestBatchContext context, TestSummary testSummary)
  {
    if (variableCondition != null) {
      TestLogicVariable var = context.getVariable(variableCondition.getName());
      if (var != null) {
        // A failure is latched until reset, and the mode is applied whether or not the test
        // passed.
        if (!variableCondition.passCondition(var.getVariableValue(), context))
          keepRunning = false;
        var.getVariableValue().apply(mode);
      }
    }

    // Once the flag is false, the short circuit skips the inherited check entirely.
    if (keepRunning && super.keepRunning(context, testSummary)) {
      return true;
    }
    return false;
  }
  
  public void reset(TestBatchContext context, TestSummary testSummary)
  {
    if (variableCondition != null) {
      TestLogicVariable var = context.getVariable(variableCondition.getName());
      if (var != null) {
        var.resetValue();
      }
    }
    keepRunning = true;
    super.reset(context, testSummary);
  }

  public ConditionMetStatus getSuccessIndicatingConditionMetStatus() {
    return FlowConditionContext.ConditionMetStatus.UNUSED;
  }

}
