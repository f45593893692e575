package webtool.form.gui;

import webtool.form.FormMultiValue;
import webtool.form.InputFile;

/**
 * Edits the value of a file input (the name of the file to send) in a test.
 */
public class InputFileControl extends ValueInputControl
{
    private static final long serialVersionUID = 1L;

    public InputFileControl(InputFile input, FormMultiValue value, FormPanel panel)
    {
        super(input, value, panel, false, false);
    }
}
