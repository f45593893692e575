/*
 * Edits a radio group through a combo box whose first two items are fixed, "default" at index 0
 * and "none" at index 1, followed by the group's options. Option k of the input is therefore item
 * k + 2, and both the constructor and createFormMultiValue translate by that offset.
 */
package webtool.form.gui;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

import webtool.data.TestValue;
import webtool.form.DefaultTestValue;
import webtool.form.EmptyTestValue;
import webtool.form.FormMultiValue;
import webtool.form.InputRadio;

/**
 * Chooses the button of a radio group pressed in a test: the page's default, none, or one of
 * the buttons by value.
 */
public class InputRadioControl extends InputControl
{
    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_ITEM = 0;
    private static final int NONE_ITEM = 1;

    private final JComboBox box;
    private final InputRadio radio;

    public InputRadioControl(InputRadio input, FormMultiValue value, FormPanel panel)
    {
        super(input, panel);
        radio = input;
        box = new JComboBox();
        box.addItem(DefaultOptionText.DEFAULT);
        box.addItem(DefaultOptionText.NONE);
        for (String option : input.getOptions())
            box.addItem(option);
        int selected = DEFAULT_ITEM;
        if (value != null) {
            TestValue tv = value.getSelectedTestValue();
            if (tv instanceof EmptyTestValue) {
                selected = NONE_ITEM;
            } else if (tv != null && !(tv instanceof DefaultTestValue)) {
                // The recorded value is matched by its text; with options [a, b, c] a stored "b"
                // gives i = 1 and selects item 3. A value not among the options leaves the default
                // item selected.
                int i = input.getOptions().indexOf(tv.toString());
                if (i >= 0)
                    selected = i + 2;
            }
        }
        box.setSelectedIndex(selected);
        add(box, BorderLayout.CENTER);
    }

    public FormMultiValue createFormMultiValue()
    {
        int i = box.getSelectedIndex();
        // "None" is saved as a fixed EmptyTestValue, meaning no button of the group is pressed.
        if (i == NONE_ITEM)
            return radio.createFixedTest(new EmptyTestValue());
        // The <= also catches -1, the index when nothing is selected, which falls back to the page
        // default like item 0.
        if (i <= DEFAULT_ITEM)
            return radio.createDefaultTest();
        // Undoes the offset of 2: item 3 maps back to option 1.
        return radio.createMultiValue(radio.getOptions().elementAt(i - 2));
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        box.setEnabled(enabled);
    }
}
