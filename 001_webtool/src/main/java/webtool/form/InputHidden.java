package webtool.form;

import com.ellelia.html.BeginAnchor;

/**
 * A hidden input (&lt;INPUT TYPE=HIDDEN&gt;); it submits the value the page gives it.
 */
public class InputHidden extends Input
{
    InputHidden()
    {
    }

    InputHidden(BeginAnchor tag)
    {
        super(tag);
    }

    protected int getExternalID()
    {
        return 3;
    }

    public void accept(InputVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * @return the value attribute, or null
     */
    public String getValue()
    {
        return getDefaultValue();
    }

    public boolean addUserDefinedOption()
    {
        return true;
    }
}
