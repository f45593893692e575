package webtool.form;

import com.ellelia.html.BeginAnchor;

import webtool.data.MultiValue;
import webtool.data.TestValue;

/**
 * A submit button (&lt;INPUT TYPE=SUBMIT&gt; or &lt;BUTTON TYPE=SUBMIT&gt;). In each test one
 * submit is the one pressed; it submits its name and value. The first enabled submit of a form
 * is its default submit.
 */
public class InputSubmit extends Input implements SubmitTrigger, OnClickInput
{
    private static final String NL_ONCLICK = "onclick";

    private boolean isDefault;

    InputSubmit()
    {
    }

    InputSubmit(BeginAnchor tag, boolean isDefault)
    {
        super(tag);
        this.isDefault = isDefault;
    }

    protected int getExternalID()
    {
        return 8;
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
     * @return the value attribute, or null
     */
    public String getValue()
    {
        return getDefaultValue();
    }

    public boolean isDefaultSubmit()
    {
        return isDefault;
    }

    /**
     * @return true if this submit is pressed in the test: chosen explicitly, or by default
     */
    public boolean isSelected(int test)
    {
        MultiValue mv = getMultiValue(test);
        if (mv == null)
            return false;
        TestValue value = mv.getSelectedTestValue();
        if (value instanceof BooleanTestValue)
            return ((BooleanTestValue)value).booleanValue();
        return value instanceof DefaultTestValue && isDefault;
    }

    /**
     * Makes this submit pressed (or not) in the test.
     */
    public void setSelected(int test, boolean selected)
    {
        setValue(test, createTest(selected));
    }

    /**
     * @return a test in which this submit is pressed, or not
     */
    public FormMultiValue createTest(boolean selected)
    {
        return createFixedTest(new BooleanTestValue(selected));
    }

    public FormMultiValue createDefaultTest()
    {
        return createDefaultTest(new BooleanTestValue(isDefault));
    }

    public FormMultiValue createTest()
    {
        return createTest(isDefault);
    }

    /**
     * The submit sends its value only when pressed.
     */
    public String getValue(DefaultTestValue value)
    {
        return isDefault ? submittedValue() : null;
    }

    public String getValue(BooleanTestValue value)
    {
        return value.booleanValue() ? submittedValue() : null;
    }

    private String submittedValue()
    {
        String v = getDefaultValue();
        return v != null ? v : "";
    }

    protected void copySignature(Input input)
    {
        super.copySignature(input);
        isDefault = ((InputSubmit)input).isDefault;
    }

    public void writeExternal(com.ellelia.util.SerializationOutput out) throws java.io.IOException
    {
        super.writeExternal(out);
        out.writeBoolean(isDefault, "isDefault");
    }

    public void readExternal(com.ellelia.util.SerializationInput in)
        throws java.io.IOException, ClassNotFoundException
    {
        super.readExternal(in);
        isDefault = in.readBoolean("isDefault");
    }
}
