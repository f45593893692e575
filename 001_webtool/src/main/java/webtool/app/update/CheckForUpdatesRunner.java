package webtool.app.update;

import webtool.app.WebtoolConstants;

/**
 * Checks for updates in a thread of its own, so that a caller can stop waiting for an update site
 * that does not answer.
 */
public class CheckForUpdatesRunner implements Runnable {

    private final int connectTimeout;
    private final int readTimeout;
    private volatile UpdateStatus status;

    public CheckForUpdatesRunner(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public void run() {
        status = UpdateUtil.checkForUpdates(connectTimeout, readTimeout);
    }

    /**
     * Checks for updates, waiting at most the given time.
     *
     * @param timeout milliseconds to wait; 0 waits until the check ends
     * @return the result; a failure status if the check did not end in time
     */
    public UpdateStatus checkForUpdatesWithThreadTimeout(long timeout) {
        Thread thread = new Thread(this, getClass().getName());
        thread.setDaemon(true);
        thread.start();
        try {
            thread.join(timeout);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        UpdateStatus ret = status;
        if (ret == null) {
            ret = new UpdateStatus(-2, WebtoolConstants.get("the.updater.has.aborted"), null);
        }
        return ret;
    }

    /**
     * @return the result of the check, or null while it has not ended
     */
    public UpdateStatus getUpdatesStatus() {
        return status;
    }
}
