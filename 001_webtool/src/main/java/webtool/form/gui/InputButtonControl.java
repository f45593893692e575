package webtool.form.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import webtool.form.FormMultiValue;
import webtool.form.InputButton;

/**
 * Shows a button of the form; a button submits no value, only its script can be run.
 */
public class InputButtonControl extends InputControl
{
    private static final long serialVersionUID = 1L;

    public InputButtonControl(InputButton input, FormPanel panel)
    {
        super(input, panel);
        String v = input.getDefaultValue();
        add(new JLabel(v != null ? v : ""), BorderLayout.WEST);
    }

    public FormMultiValue createFormMultiValue()
    {
        return input.createDefaultTest();
    }
}
