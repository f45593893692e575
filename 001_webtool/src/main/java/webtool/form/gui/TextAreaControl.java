package webtool.form.gui;

import webtool.form.FormMultiValue;
import webtool.form.TextArea;

/**
 * Edits the value of a text area in a test.
 */
public class TextAreaControl extends ValueInputControl
{
    private static final long serialVersionUID = 1L;

    public TextAreaControl(TextArea input, FormMultiValue value, FormPanel panel)
    {
        super(input, value, panel, false, true);
    }
}
