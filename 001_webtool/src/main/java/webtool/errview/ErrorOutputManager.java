package webtool.errview;

/**
 * An object that holds the ErrorOutput its errors go to, and lets others replace it.
 */
public interface ErrorOutputManager
{
    /**
     * @return the output errors are reported into, or null if none is set
     */
    ErrorOutput getOutput();

    /**
     * Sets the output errors are reported into.
     * @return true if the output was taken
     */
    boolean setOutput(ErrorOutput output);
}
