package webtool.browser;

/**
 * Told about the windows of a BrowserContext (the script interpreter of a page listens).
 */
public interface BrowserContextListener
{
    /**
     * Called before a window is closed.
     * @return false to keep the window open
     */
    boolean closeWindow(BrowserWindow window);

    /** Called when the applets of a container are to stop (the container is cleared). */
    void stopApplets(BrowserContainer container);
}
