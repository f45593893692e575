/*
 * Base panel for editing one correlation condition. It shows an enable checkbox in the north area,
 * seeded from the condition, and apply copies the checkbox state back. Subclasses fill the
 * remaining layout areas with their own editors.
 */
package com.ellelia.gui.stub;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.GuiConstants;
import com.ellelia.stub.CorrelationCondition;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public abstract class CorrelationConditionControl
    extends JPanel implements Branch, Applyable {

  private static final String STR_ENABLE_CORRELATION = GuiConstants.get(
      "enable.correlation");

  private JCheckBox enableCorrelation;
  private CorrelationCondition correlationCondition;
  private Branch parentBranch;

  public CorrelationConditionControl(CorrelationCondition condition,
                                     Branch parent) {
    super(new BorderLayout());
    parentBranch = parent;
    correlationCondition = condition;
    enableCorrelation = new JCheckBox(STR_ENABLE_CORRELATION,
                                      condition.getEnableCorrelation());
    add(BorderLayout.NORTH, enableCorrelation);
  }

  public Branch getParentBranch() {
    return parentBranch;
  }

  public void apply() {
    correlationCondition.setEnableCorrelation(enableCorrelation.isSelected());
  }

  /**
   * Passes the state on to the checkbox, since disabling a JPanel does not disable its children.
   */
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    enableCorrelation.setEnabled(enable);
  }

  /**
   * Hides the checkbox only; apply still writes its unchanged state back to the condition.
   */
  public void doNotShowEnableBox() {
    enableCorrelation.setVisible(false);
  }
}
