/*
 * Swing editor for a BooleanCondition: an "==" label and a true/false radio pair are set from the
 * condition's value, and apply writes the selection back.
 */
package webtool.test.logic;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import webtool.app.WebtoolConstants;

public class BooleanConditionControl extends VariableConditionControl {

  private static final String STR_TRUE = WebtoolConstants.get("true");
  private static final String STR_FALSE = WebtoolConstants.get("false");
  private static final String NL_EQUALS = "==";

  private JRadioButton trueButton, falseButton;

  public BooleanConditionControl(BooleanCondition condition) {
    super(condition);

    super.setLayout(new BorderLayout());

    // Exactly one button starts selected, because the second button gets the negation of the same
    // value, and the ButtonGroup keeps the pair exclusive after that.
    trueButton = new JRadioButton(STR_TRUE, condition.getCondition());
    falseButton = new JRadioButton(STR_FALSE, !condition.getCondition());
    ButtonGroup group = new ButtonGroup();
    group.add(trueButton);
    group.add(falseButton);
    JPanel buttonPanel = new JPanel(); // keep the buttons in a sub-panel
    buttonPanel.add(new JLabel(NL_EQUALS));
    buttonPanel.add(trueButton);
    buttonPanel.add(falseButton);
    add(buttonPanel, BorderLayout.WEST);

    // add this here so the component will occupy the whole row
    add(Box.createHorizontalGlue(), BorderLayout.CENTER);
  }

  /**
   * Stores true only when trueButton is selected; otherwise it stores false.
   */
  @Override
  void apply() {
    ((BooleanCondition)condition).setCondition(trueButton.isSelected());
  }

  /*
   * Enables or disables the condition controls.
   */
  @Override
  public void setEnabled(boolean enable) {
    // Only the two buttons are switched; super.setEnabled is not called, so the panel's own
    // enabled flag does not change.
    trueButton.setEnabled(enable);
    falseButton.setEnabled(enable);
  }

}
