package webtool.form;

/**
 * A form input whose value the user types (text, password, hidden, file, text area), as
 * opposed to one chosen from options.
 */
public interface InputUserValue
{
    /**
     * Sets the value submitted in the given test of the form.
     */
    void setValue(int test, String value);
}
