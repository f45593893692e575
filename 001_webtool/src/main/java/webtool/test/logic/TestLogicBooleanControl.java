/*
 * Edits a TestLogicBoolean with two grouped radio buttons placed beside the name panel inherited
 * from TestLogicVariableControl, which also supplies the layout, the constraints and the name
 * field. The buttons start from the variable's current value. apply() writes the trimmed name and
 * a new TestLogicVariableBoolean built from the selected button back into the variable.
 */
package webtool.test.logic;

import com.ellelia.swing.SwingUtil;
import com.ellelia.util.StringUtil;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import webtool.app.WebtoolConstants;

public class TestLogicBooleanControl extends TestLogicVariableControl {
  private static final String STR_TRUE = WebtoolConstants.get("true");
  private static final String STR_FALSE = WebtoolConstants.get("false");
  private static final String NL_TRUE = "true";
  private static final String NL_FALSE = "false";

  private JRadioButton trueButton;
  private JRadioButton falseButton;

  public TestLogicBooleanControl(TestLogicBoolean bool) {
    super(bool);
    c.weightx = 0;

    JPanel valuePanel = new JPanel(bag);
    SwingUtil.addComponent(valuePanel, valueLabel, bag, c, 0, 0, 1, 1);

    // This weight stays set for the buttons panel and both later additions to this panel.
    c.weightx = 1;
    JPanel buttonsPanel = new JPanel(bag);
    // The value's text is trimmed and compared to "true" through StringUtil.equalsIgnoreCase; any
    // other text selects false.
    boolean isTrue = StringUtil.equalsIgnoreCase(bool.getVariableValue().toString().trim(), "true");
    trueButton = new JRadioButton(STR_TRUE, isTrue);
    falseButton = new JRadioButton(STR_FALSE, !isTrue);

    // The group makes the two buttons exclusive, and since one starts selected, exactly one is
    // selected when apply runs.
    ButtonGroup group = new ButtonGroup();
    group.add(trueButton);
    group.add(falseButton);
    buttonsPanel.add(trueButton);
    buttonsPanel.add(falseButton);
    SwingUtil.addComponent(valuePanel, buttonsPanel, bag, c, 0, 1, 1, 1);

    SwingUtil.addComponent(this, namePanel, bag, c, 0, 0, 1, 1);
    SwingUtil.addComponent(this, valuePanel, bag, c, 1, 0, 1, 1);

  }

  public void apply() {
    boolean bool = false;
    variable.setName(nameField.getText().trim());
    // The value is false unless the true button is selected.
    if (trueButton.isSelected()) {
      bool = true;
    }
    variable.setVariableValue(new TestLogicVariableBoolean(bool));
  }
}
