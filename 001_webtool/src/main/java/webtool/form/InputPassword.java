package webtool.form;

import com.ellelia.html.BeginAnchor;

import webtool.data.PasswordTestValue;
import webtool.data.TestValue;

/**
 * A password field (&lt;INPUT TYPE=PASSWORD&gt;); its test values are kept as passwords.
 */
public class InputPassword extends InputText
{
    InputPassword()
    {
    }

    InputPassword(BeginAnchor tag)
    {
        super(tag);
    }

    protected int getExternalID()
    {
        return 5;
    }

    public void accept(InputVisitor visitor)
    {
        visitor.visit(this);
    }

    public TestValue createTestValue(String value)
    {
        return new PasswordTestValue(value == null ? "" : value);
    }
}
