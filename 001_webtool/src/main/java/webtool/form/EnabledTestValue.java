package webtool.form;

/**
 * The test value of a form input that is either submitted with its default value (enabled) or
 * left out (disabled).
 */
public class EnabledTestValue extends BooleanTestValue
{
    /**
     * An enabled value.
     */
    public EnabledTestValue()
    {
        super(true);
    }

    public EnabledTestValue(boolean enabled)
    {
        super(enabled);
    }

    public boolean getEnabled()
    {
        return value;
    }
}
