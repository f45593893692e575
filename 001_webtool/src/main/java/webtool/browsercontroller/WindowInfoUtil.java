/*
 * Matches a WindowIdentifier against the windows in BrowserContents, either rebuilding the
 * identifier from the window found or reading that window's url. Each controller overload takes
 * the controller's cached contents and hands off to the contents overload. When no window matches,
 * the identifier methods return their input and the url methods return null.
 */
package webtool.browsercontroller;

import webtool.browser.BrowserWindow;

/**
 * Used to share static methods that operate on window contents.
 */
public final class WindowInfoUtil {

    private WindowInfoUtil() {
    }

    /**
     * The identifier is rebuilt by contents.createWindowIdentifier from the window found, so it
     * can differ from the one passed in.
     */
    public static WindowIdentifier createMatchingWindowIdentifierFromBrowserContents(
            WindowIdentifier windowIdentifier, BrowserContents contents) {
        WindowIdentifier matchingWindowId = windowIdentifier;
        BrowserWindow window = contents.getWindow(windowIdentifier);
        if (window != null) {
            matchingWindowId = contents.createWindowIdentifier(window);
        }
        return matchingWindowId;
    }

    /**
     * A null controller or no cached contents also returns the input unchanged.
     */
    public static WindowIdentifier createMatchingWindowIdentifierFromBrowserContents(
            WindowIdentifier windowIdentifier, BrowserController controller) {
        WindowIdentifier matchingWindowId = windowIdentifier;
        if (controller != null) {
            BrowserContents contents = controller.getCachedBrowserContents();
            if (contents != null) {
                matchingWindowId = createMatchingWindowIdentifierFromBrowserContents(
                        windowIdentifier, contents);
            }
        }
        return matchingWindowId;
    }

    public static String findWindowUrlFromWindowIdentifier(WindowIdentifier windowIdentifier,
            BrowserContents contents) {
        String url = null;
        BrowserWindow window = contents.getWindow(windowIdentifier);
        if (window != null) {
            url = BrowserContents.getURL(window);
        }
        return url;
    }

    /**
     * Unlike the identifier overload, expects a non-null controller; returns null when there are
     * no cached contents.
     */
    public static String findWindowUrlFromWindowIdentifier(WindowIdentifier windowIdentifier,
            BrowserController controller) {
        String url = null;
        BrowserContents contents = controller.getCachedBrowserContents();
        if (contents != null) {
            url = findWindowUrlFromWindowIdentifier(windowIdentifier, contents);
        }
        return url;
    }
}
