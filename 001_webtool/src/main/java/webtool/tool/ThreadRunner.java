package webtool.tool;

/**
 * Work run on a thread of its own, which the caller waits for with a timeout.
 */
public interface ThreadRunner {

    /**
     * Starts the work and waits at most the timeout for it to end; when it does not end in time,
     * {@link #timeoutOccurred()} is called.
     *
     * @param timeout the time to wait, in milliseconds
     */
    public void startAndJoin(long timeout) throws InterruptedException;

    /**
     * @return true once the work has ended
     */
    public boolean isFinished();

    /**
     * @return what the work threw, or null
     */
    public Throwable getThrowable();

    /**
     * Called when the work did not end within the timeout.
     */
    public void timeoutOccurred();
}
