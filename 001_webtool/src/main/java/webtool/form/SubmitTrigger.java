package webtool.form;

/**
 * A form input that submits the form when pressed: a submit button or an image input.
 */
public interface SubmitTrigger
{
    /**
     * @return true if this is the submit used when the form is submitted without pressing one
     */
    boolean isDefaultSubmit();

    /**
     * @return true if this submit is the one pressed in the given test of the form
     */
    boolean isSelected(int test);
}
