package webtool.form;

import java.util.Vector;

/**
 * Collects the reasons why a recorded form test no longer matches a form, to be shown with
 * the error that the test could not be run.
 */
public class FormErrorCollector
{
    private static final String NL_SEPARATOR = "; ";

    private final Vector<String> errors = new Vector<String>();

    public FormErrorCollector()
    {
    }

    /**
     * Adds a reason; a reason already given is not repeated.
     */
    public void report(String error)
    {
        if (error != null && !errors.contains(error))
            errors.add(error);
    }

    /**
     * @return the reasons, joined, or null when there are none
     */
    public String getError()
    {
        if (errors.isEmpty())
            return null;
        StringBuilder sb = new StringBuilder();
        for (String e : errors) {
            if (sb.length() > 0)
                sb.append(NL_SEPARATOR);
            sb.append(e);
        }
        return sb.toString();
    }

    public boolean hasErrors()
    {
        return !errors.isEmpty();
    }
}
