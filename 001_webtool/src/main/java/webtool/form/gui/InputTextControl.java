package webtool.form.gui;

import webtool.form.FormMultiValue;
import webtool.form.InputText;

/**
 * Edits the value of a text field in a test.
 */
public class InputTextControl extends ValueInputControl
{
    private static final long serialVersionUID = 1L;

    public InputTextControl(InputText input, FormMultiValue value, FormPanel panel)
    {
        super(input, value, panel, false, false);
    }
}
