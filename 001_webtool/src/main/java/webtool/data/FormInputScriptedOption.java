package webtool.data;

/**
 * The scripted choice of a form input's value: a user method computes the value submitted for
 * the input.
 */
public class FormInputScriptedOption extends ScriptedOption
{
    public FormInputScriptedOption(ScriptedValue value)
    {
        super(value);
    }
}
