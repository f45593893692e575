package webtool.test.logic;

import javax.swing.JPanel;

/**
 * The GUI for the VariableCondition -- generally used for properties
 * @see VariableCondition
 */
public abstract class VariableConditionControl
extends JPanel
{
  /** the VariableCondition being edited */
  protected VariableCondition condition;

  /**
   * Constructs a new instance for the given <code>VariableCondition</code>.
   *
   * @param condition the <code>VariableCondition</code> that this instance is
   *                  representing
   */
  public VariableConditionControl(VariableCondition condition)
  {
    // apply() writes its edits into this condition, and getVariableCondition returns it so
    // WhileConditionControl can find the action card by its name.
    this.condition = condition;
  }

  /**
   * Take the current state and apply it to the <code>VariableCondition</code>
   * being edited.
   */
  abstract void apply();
  
  /**
   * @return the condition being edited
   */
  VariableCondition getVariableCondition() {
    return condition;
  }
  
}
