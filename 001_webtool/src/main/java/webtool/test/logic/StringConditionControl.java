/*
 * Editor row for a StringCondition: a combo of the base condition names, a spacer, and a text
 * field for the comparison value. The combo's selected position is the condition code itself.
 * apply writes the position and the trimmed text back into the condition.
 */
package webtool.test.logic;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StringConditionControl extends VariableConditionControl implements VariableActionMode {

    private JComboBox conditionsBox;
    private JTextField strField;

    public StringConditionControl(StringCondition condition) {
        super(condition);
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        super.setLayout(bag);

        // The combo index is the condition code, so code 0 (equal) and code 1 (not equal) must be
        // the first two entries of baseConditions.
        conditionsBox = new JComboBox(baseConditions);
        int index = condition.getCondition();
        // A negative stored code is shown as code 0.
        if (index < 0) {
            index = 0;
        }
        conditionsBox.setSelectedIndex(index);

        c.weightx = 0.0;
        bag.setConstraints(conditionsBox, c);
        add(conditionsBox, c);

        Component spacer = new JLabel("  ");
        bag.setConstraints(spacer, c);
        add(spacer, c);

        strField = new JTextField(condition.getValue());

        // Only the text field gets horizontal weight and fill, so it absorbs extra width while the
        // combo and spacer keep their preferred sizes.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        bag.setConstraints(strField, c);
        add(strField, c);
    }

    @Override
    void apply()
    {
        int index = conditionsBox.getSelectedIndex();
        // With no selection the index is -1, and it is stored as code 0.
        if (index < 0){
            index = 0;
        }
        ((StringCondition) condition).setCondition(index);
        ((StringCondition) condition).setValue(strField.getText().trim());
    }

    @Override
    public void setEnabled(boolean enable) {
        conditionsBox.setEnabled(enable);
        strField.setEnabled(enable);
    }
}
