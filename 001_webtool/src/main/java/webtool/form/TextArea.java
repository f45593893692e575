package webtool.form;

import com.ellelia.html.BeginAnchor;

/**
 * A text area (&lt;TEXTAREA&gt;); its default value is the text between its tags.
 */
public class TextArea extends Input
{
    private String defaultText;

    TextArea()
    {
    }

    TextArea(BeginAnchor tag)
    {
        super(tag);
    }

    protected int getExternalID()
    {
        return 10;
    }

    public void accept(InputVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Sets the text the page puts in the area.
     */
    public void setDefault(String text)
    {
        defaultText = text;
    }

    public String getDefaultValue()
    {
        return defaultText;
    }

    /**
     * @return a test with random text of at most the given length
     */
    public FormMultiValue createRandomTest(int maxLength)
    {
        return createMultiValue(InputText.randomText(maxLength));
    }

    protected void copySignature(Input input)
    {
        super.copySignature(input);
        defaultText = ((TextArea)input).defaultText;
    }

    public void writeExternal(com.ellelia.util.SerializationOutput out) throws java.io.IOException
    {
        super.writeExternal(out);
        out.writeUTF(defaultText, "defaultText", null);
    }

    public void readExternal(com.ellelia.util.SerializationInput in)
        throws java.io.IOException, ClassNotFoundException
    {
        super.readExternal(in);
        defaultText = in.readUTF("defaultText", (String)null);
    }

    public boolean addUserDefinedOption()
    {
        return true;
    }
}
