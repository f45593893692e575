package webtool.form;

import com.ellelia.html.BeginAnchor;

import webtool.data.MultiValue;

/**
 * A button (&lt;BUTTON&gt; or &lt;INPUT TYPE=BUTTON&gt;) that does not submit the form; only
 * its onclick script matters.
 */
public class InputButton extends Input implements OnClickInput
{
    private static final String NL_ONCLICK = "onclick";

    InputButton()
    {
    }

    InputButton(BeginAnchor tag)
    {
        super(tag);
    }

    protected int getExternalID()
    {
        return 0;
    }

    public void accept(InputVisitor visitor)
    {
        visitor.visit(this);
    }

    public String onClick()
    {
        return getTokenValue(NL_ONCLICK);
    }

    /**
     * A button submits nothing.
     */
    public String getValue(MultiValue mv, FormTestDataProvider provider)
    {
        return null;
    }

    public FormMultiValue createDefaultTest()
    {
        return createDefaultTest(new EmptyTestValue());
    }
}
