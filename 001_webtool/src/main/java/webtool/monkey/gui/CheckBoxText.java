package webtool.monkey.gui;

import com.ellelia.swing.IntegerTextField;

import javax.swing.JCheckBox;

/**
 * Pairs a check box with an integer field whose enabled state follows the box.
 */
class CheckBoxText
{

    JCheckBox selected;
    IntegerTextField value;

    CheckBoxText(JCheckBox box, IntegerTextField field)
    {
        selected = box;
        value = field;
    }

    public void setEnabled(boolean b)
    {
        selected.setEnabled(b);
        // The field is enabled only when enabling is requested and the box is checked.
        value.setEnabled(b && selected.isSelected());
    }
}
