package webtool.form.gui;

import webtool.form.FormMultiValue;
import webtool.form.InputHidden;

/**
 * Edits the value of a hidden input in a test.
 */
public class InputHiddenControl extends ValueInputControl
{
    private static final long serialVersionUID = 1L;

    public InputHiddenControl(InputHidden input, FormMultiValue value, FormPanel panel)
    {
        super(input, value, panel, false, false);
    }
}
