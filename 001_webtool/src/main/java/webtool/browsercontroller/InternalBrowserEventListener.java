package webtool.browsercontroller;

/**
 * A BrowserEventListener that is also notified when window contents are
 * received and when the browser is closed.
 */
public interface InternalBrowserEventListener extends BrowserEventListener {
    /**
     * Called when window contents are received.
     * @param windowContentsList the window contents retrieved.
     * @param pageLoaded flag indicating whether to trigger post
     * page-loading actions.
     */
    public void windowContentsReceived(WindowContents windowContentsList,
                                       boolean pageLoaded);

    /**
     * Called when a browser is closed.
     * @throws InterruptedException if the current thread is interrupted.
     */
    public void browserClosed()
        throws InterruptedException;
}
