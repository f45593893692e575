package webtool.errview;

/**
 * A place that tools report their errors into: an error view, a summary, a stream or a
 * container.
 */
public interface ErrorOutput
{
    /**
     * Adds an error to this output.
     * @return true if the error was taken in
     */
    boolean report(ErrorContext error);

    /**
     * Removes an error (and the errors matching it) from this output.
     * @return true if anything was removed
     */
    boolean remove(ErrorContext error);
}
