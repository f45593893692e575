package webtool.test.logic;

import com.ellelia.gui.WholeNumberField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * UI control for editing an IntegerCondition.
 * 
 */
public class IntegerConditionControl extends VariableConditionControl implements VariableActionMode {

  private JComboBox conditionsBox;
  private WholeNumberField numberField;

  public IntegerConditionControl(IntegerCondition condition) {
    super(condition);

    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    super.setLayout(bag);

    // combo box of comparison condition
    conditionsBox = new JComboBox(conditions);
    // The combo index is the IntegerCondition code (0 is ==, up to 5 for >=), so the entry order
    // must match those codes. JComboBox rejects an index at or beyond its item count.
    int index = condition.getCondition(); // preserve selected conditions
    if( index < 0 ) {
      index = 0; // set to default if condition returns a negative index
    }
    conditionsBox.setSelectedIndex(index);
    c.weightx = 0.0f;
    bag.setConstraints(conditionsBox, c);
    add(conditionsBox, c);

    // spacer between combo box and number field
    Component spacer = new JLabel("  ");
    bag.setConstraints(spacer, c);
    add(spacer, c);

    // accept integer value to compare condition to
    numberField = new WholeNumberField(condition.getValue(), -999999999, 999999999,
                                       null);
    c.weightx = 1.0f;
    c.fill = GridBagConstraints.HORIZONTAL;
    bag.setConstraints(numberField, c);
    add(numberField, c);
  }

  // save values from controls to the condition of this control
  @Override
  void apply() {
    // getSelectedIndex is -1 when nothing is selected. That is stored as 0, meaning ==.
    int index = conditionsBox.getSelectedIndex();
    if( index < 0 ) {
      index = 0;
    }
    ((IntegerCondition)condition).setCondition(index);
    ((IntegerCondition)condition).setValue(numberField.getValue());
  }

  /*
   * Enables or disables the condition controls.
   */
  @Override
  public void setEnabled(boolean enable) {
    // super.setEnabled is not called, so only the two inputs change state.
    conditionsBox.setEnabled(enable);
    numberField.setEnabled(enable);
  }

}
