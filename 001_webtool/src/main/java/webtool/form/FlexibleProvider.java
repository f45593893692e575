package webtool.form;

import java.util.Vector;

/**
 * The values of a recorded test (a list of InputTestValue), matched to the inputs of a form by
 * name and type, so that they still apply when the form changed a little. Inputs without a
 * recorded value take their default.
 */
public class FlexibleProvider implements TestProvider
{
    private final Vector values;
    private final FormDescriptor form;
    private final FormTestDataProvider provider;

    public FlexibleProvider(Vector values, FormDescriptor form, FormTestDataProvider provider)
    {
        this.values = values != null ? values : new Vector();
        this.form = form;
        this.provider = provider;
    }

    public FormDescriptor getForm()
    {
        return form;
    }

    public FormTestDataProvider getDataProvider()
    {
        return provider;
    }

    /**
     * The recorded value of the input: the one with the same name, type and index, or else the
     * first with the same name and type; the input's default when none is recorded.
     */
    public FormMultiValue getValue(Input input)
    {
        InputTestValue byName = null;
        for (Object o : values) {
            InputTestValue v = (InputTestValue)o;
            if (v.matchesNameAndType(input)) {
                if (v.getInputIndex() == input.getIndex())
                    return v.getValue();
                if (byName == null)
                    byName = v;
            }
        }
        if (byName != null)
            return byName.getValue();
        return input.createDefaultTest();
    }
}
