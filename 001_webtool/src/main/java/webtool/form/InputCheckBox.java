package webtool.form;

import com.ellelia.html.BeginAnchor;

import webtool.data.TestValue;

/**
 * A check box (&lt;INPUT TYPE=CHECKBOX&gt;). When checked it submits its value ("on" without
 * a value attribute).
 */
public class InputCheckBox extends Input
{
    private static final String NL_CHECKED = "checked";
    static final String NL_ON = "on";

    InputCheckBox()
    {
    }

    InputCheckBox(BeginAnchor tag)
    {
        super(tag);
    }

    protected int getExternalID()
    {
        return 1;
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

    /**
     * @return true if the page checks the box
     */
    public boolean isChecked()
    {
        return tag != null && BeginAnchor.getBooleanTokenValue(tag, NL_CHECKED);
    }

    /**
     * The box submits its value only when checked by default.
     */
    public Object getDefaultSubmitValue()
    {
        return isChecked() ? submittedValue() : null;
    }

    private String submittedValue()
    {
        String v = getDefaultValue();
        return v != null ? v : NL_ON;
    }

    /**
     * Checks or clears the box in the test.
     */
    public void setSelected(int test, boolean selected)
    {
        setValue(test, createFixedTest(new BooleanTestValue(selected)));
    }

    public FormMultiValue createDefaultTest()
    {
        return createDefaultTest(new BooleanTestValue(isChecked()));
    }

    /**
     * A test that checks or clears the box at random.
     */
    public FormMultiValue createTest()
    {
        return createFixedTest(new BooleanTestValue(Math.random() < 0.5));
    }

    public TestValue createTestValue(String value)
    {
        return new BooleanTestValue(value != null && value.length() > 0);
    }

    public String getValue(BooleanTestValue value)
    {
        return value.booleanValue() ? submittedValue() : null;
    }
}
