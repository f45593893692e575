package webtool.form.gui;

import webtool.form.FormMultiValue;
import webtool.form.InputPassword;

/**
 * Edits the value of a password field in a test.
 */
public class InputPasswordControl extends ValueInputControl
{
    private static final long serialVersionUID = 1L;

    public InputPasswordControl(InputPassword input, FormMultiValue value, FormPanel panel)
    {
        super(input, value, panel, true, false);
    }
}
