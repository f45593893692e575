package webtool.path;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import webtool.app.WebtoolApp;

/**
 * Helpers that walk browser paths outside a test run: each walk runs in
 * its own thread (walkers may not run on the event thread).
 */
public class PathUtil
{
    private static final String NL_UTF8 = "UTF-8";

    /** Whether script errors met while walking paths are shown. */
    public static boolean showJavaScriptErrors = false;

    private PathUtil()
    {
    }

    /**
     * Walks the path to a browser item in the background.
     * @param action what to do besides loading the pages, or null
     * @param options settings of the walker, or null for its defaults
     * @param task the name of the walk, for its thread
     * @param showPathTab whether the path tab is shown when the walk ends
     */
    public static void visitPath(final BrowserItem item, final PathAction action, final PathWalkerCreationOptions options,
                                 String task, final boolean showPathTab)
    {
        Thread t = new Thread((task == null) ? PathUtil.class.getName() : task) {
            public void run() {
                try {
                    PathUtilTool tool = new PathUtilTool(action, options);
                    PathWalker walker = tool.createPathWalker(null, App.getAppContext(), item.getProject());
                    walker.visitPath(item, action, showPathTab);
                } catch (InterruptedException e) {
                    // stopped by the user
                } catch (RuntimeException e) {
                    AppLogger.logException(e);
                }
            }
        };
        t.start();
    }

    public static void visitPath(BrowserItem item, PathAction action, String task, boolean showPathTab)
    {
        visitPath(item, action, null, task, showPathTab);
    }

    public static void visitPath(BrowserItem item, boolean showPathTab)
    {
        visitPath(item, null, null, null, showPathTab);
    }

    /**
     * Walks the path to a browser item; with showInBrowser, the last page is then shown in the browser.
     */
    public static void viewPath(final BrowserItem item, final boolean showInBrowser)
    {
        PathAction action = new PathAction() {
            public void everyPageAction() {
            }

            public void endAction(boolean success) {
                PathItem key = item.getKeyItem();
                if (success && showInBrowser && key != null && key.getURL() != null) {
                    WebtoolApp.getBrowser().show(key.getURL());
                }
            }
        };
        visitPath(item, action, null, null, true);
    }

    /**
     * Walks the path to a browser item and turns the links of its last page into child paths.
     * Runs on the calling thread, which must not be the event thread.
     */
    public static void expandOne(BrowserItem item)
    {
        ExpandLinksPathAction action = new ExpandLinksPathAction(item, 1, null, true, false);
        PathWalker walker = new PathUtilTool(action, null).createPathWalker(null, App.getAppContext(), item.getProject());
        try {
            walker.visitPath(item, action, true);
        } catch (InterruptedException e) {
            // stopped by the user
        }
    }

    /**
     * Re-encodes a URL-encoded argument the way java.net.URLEncoder does (a
     * space as '+'), so that values recorded from a browser compare equal.
     */
    public static String convertToJavaUrlEncoding(String s)
    {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(URLDecoder.decode(s, NL_UTF8), NL_UTF8);
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            // not valid URL encoding: the text is taken as it is
            try {
                return URLEncoder.encode(s, NL_UTF8);
            } catch (UnsupportedEncodingException e2) {
                return s;
            }
        }
    }
}
