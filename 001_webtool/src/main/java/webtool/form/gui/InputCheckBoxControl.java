/*
 * A check box whose checked state starts from the input's page default, overridden by the value
 * recorded in the test.
 */
package webtool.form.gui;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

import webtool.data.TestValue;
import webtool.form.BooleanTestValue;
import webtool.form.DefaultTestValue;
import webtool.form.EmptyTestValue;
import webtool.form.FormMultiValue;
import webtool.form.InputCheckBox;

/**
 * Edits whether a check box is checked in a test.
 */
public class InputCheckBoxControl extends InputControl
{
    private static final long serialVersionUID = 1L;

    private final JCheckBox box;

    public InputCheckBoxControl(InputCheckBox input, FormMultiValue value, FormPanel panel)
    {
        super(input, panel);
        boolean checked = input.isChecked();
        if (value != null) {
            TestValue tv = value.getSelectedTestValue();
            // A BooleanTestValue gives the stored flag, and a DefaultTestValue keeps the page
            // default; any other value counts as checked unless it is null or an EmptyTestValue,
            // so a recorded text value "on" shows checked.
            if (tv instanceof BooleanTestValue)
                checked = ((BooleanTestValue)tv).booleanValue();
            else if (!(tv instanceof DefaultTestValue))
                checked = tv != null && !(tv instanceof EmptyTestValue);
        }
        box = new JCheckBox(input.getValue() != null ? input.getValue() : "", checked);
        add(box, BorderLayout.WEST);
    }

    public FormMultiValue createFormMultiValue()
    {
        // The state is always saved as a fixed boolean, even when it equals the page default.
        return input.createFixedTest(new BooleanTestValue(box.isSelected()));
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        box.setEnabled(enabled);
    }
}
