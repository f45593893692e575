package webtool.path;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import com.ellelia.data.DataSourceException;
import com.ellelia.net.URLUtil;
import com.ellelia.swing.SwingUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.data.ArgumentVariable;
import webtool.form.Form;
import webtool.form.FormTest;
import webtool.form.Input;
import webtool.form.InputCheckBox;
import webtool.site.DynamicItem;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.tool.RegressionInfo;
import webtool.tool.RegressionInfoPanel;

/**
 * Helpers that walk browser paths outside a test run: each walk runs in
 * its own thread (walkers may not run on the event thread).
 */
public class PathUtil
{
    private static final String NL_UTF8 = "UTF-8";
    private static final String NL_QUESTION = "?";
    private static final String NL_JAVASCRIPT = "javascript:";

    /** Whether script errors met while walking paths are shown. */
    public static boolean showJavaScriptErrors = false;

    private PathUtil()
    {
    }

    /**
     * Walks the path to a browser item: in the background when called on the event thread, else
     * on the calling thread (a worker that waits for the walk, such as the path creator's).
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
        if (javax.swing.SwingUtilities.isEventDispatchThread())
            t.start();
        else
            t.run();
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
     * Shows a new or changed browser item in the path tree: the node of its parent (or the whole
     * tree, for a first item) is read again. Runs on the event thread.
     */
    public static void updateTree(final BrowserItem bi)
    {
        if (bi == null || bi.getProject() == null) {
            return;
        }
        final PathManager paths = bi.getProject().getPaths();
        if (paths.getTree() == null) {
            return;
        }
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                PathTree tree = paths.getTree();
                if (tree == null) {
                    return;
                }
                TreePath path = (bi.getParent() == null) ? null : tree.getTreePath(bi.getParent());
                if (path == null) {
                    tree.update();
                } else {
                    tree.refresh((BrowserItemAdaptor) path.getLastPathComponent());
                }
            }
        });
    }

    /**
     * Walks the path to a browser item and makes each page of the item the regression control
     * of its request. Runs on the calling thread, which must not be the event thread.
     */
    public static void createAllRegressionControls(BrowserItem item) throws DataSourceException, InterruptedException
    {
        final BrowserItem target = item;
        final IOException[] failure = new IOException[1];
        KnowledgeablePathAction action = new KnowledgeablePathAction() {
            public void everyPageAction() {
                BrowserItem bi = getPathWalker().getCurrentBrowserItem();
                if (bi != target) {
                    return;
                }
                PathItem[] items = bi.getPathItems();
                if (items == null) {
                    return;
                }
                for (int i = 0; i < items.length; i++) {
                    String html = items[i].getCachedHTML();
                    if (html == null) {
                        continue;
                    }
                    try {
                        RegressionInfo.getInfo(items[i], true).createControl(items[i], new StringReader(html), null, false);
                    } catch (IOException e) {
                        failure[0] = e;
                    }
                }
            }

            public void endAction(boolean success) {
            }
        };
        PathWalker walker = new PathUtilTool(action, null).createPathWalker(null, App.getAppContext(), item.getProject());
        walker.visitPath(item, action, false);
        if (failure[0] instanceof DataSourceException) {
            throw (DataSourceException) failure[0];
        }
        if (failure[0] != null) {
            throw new DataSourceException(failure[0].getMessage());
        }
        updateTree(item);
    }

    /**
     * Drops the regression control of a request; a configuration showing it is disabled.
     */
    public static void removeControl(PathItem pi, JComponent c)
    {
        if (RegressionInfo.getInfo(pi, false) == null) {
            return;
        }
        pi.clearData(RegressionInfo.NL_REGRESSION_TESTS);
        if (c instanceof RegressionInfoPanel) {
            c.setEnabled(false);
        }
    }

    /**
     * Finds the form test of a GET request made from a browser item's page: see the six
     * argument form. The browser item made is not kept under the parent.
     * @return a browser item holding the test, or null when the request is not a submission of
     *         the form
     */
    public static BrowserItem processForm(BrowserItem parent, Form form, String url, String postData)
    {
        BrowserItem bi = processForm(parent, form, url, postData, null, false);
        if (bi != null) {
            parent.remove(bi);
        }
        return bi;
    }

    /**
     * Turns a request made from a browser item's page into a form test, when the request is a
     * submission of the form: same method, the form's action (or, for a javascript: action, the
     * javascript: link that submitted it), and arguments that the form's inputs account for. The
     * submitted values become the values of a new test, held by a new child of the parent; a checkbox
     * left out of the submission was unchecked.
     * @param postData the posted data, null for a GET
     * @param jsHref the javascript: link that led to the request, or null
     * @param strict whether every submitted value must match the inputs (see Form.inputsMatch)
     * @return the new browser item, or null when the request is not a submission of the form
     */
    public static BrowserItem processForm(BrowserItem parent, Form form, String url, String postData, String jsHref,
                                          boolean strict)
    {
        if (parent == null || form == null || url == null) {
            return null;
        }
        boolean isPost = postData != null;
        if (isPost != form.getIsPost()) {
            return null;
        }
        int idx = SiteUtil.findURLArguments(url);
        String base = (idx < 0) ? url : url.substring(0, idx);
        String query = (idx < 0) ? null : url.substring(idx);

        PathItem origin = parent.getOrigin(form);
        if (!actionMatches(form, origin, base, jsHref)) {
            return null;
        }

        ArgumentVariable[] av;
        if (isPost) {
            av = DynamicItem.parsePostData(postData, false);
        } else {
            av = ArgumentVariable.parseArgs((query != null && query.startsWith(NL_QUESTION)) ? query.substring(1) : query,
                                            false);
        }
        Vector<String> names = new Vector<String>();
        Vector<String> values = new Vector<String>();
        // a test holds values as typed: url-encoded arguments are decoded once (multipart data is not encoded)
        boolean encoded = !DynamicItem.isMultiPart(postData);
        if (av != null) {
            for (int i = 0; i < av.length; i++) {
                names.add(encoded ? URLUtil.decode(av[i].getName(), form.getEncoding()) : av[i].getName());
                values.add(encoded ? URLUtil.decode(av[i].getValue(), form.getEncoding()) : av[i].getValue());
            }
        }
        if (!form.inputsMatch(names, values, origin, strict)) {
            return null;
        }

        FormTest test = form.createTest();
        int id = form.lookupId(test);
        for (Input input : form.getElements()) {
            String name = input.getName();
            if (name == null) {
                continue;
            }
            Vector<String> submitted = new Vector<String>();
            for (int i = 0; i < names.size(); i++) {
                if (name.equals(names.elementAt(i))) {
                    submitted.add(values.elementAt(i));
                }
            }
            if (!submitted.isEmpty() || input instanceof InputCheckBox) {
                input.setTestWithAttributeValues(id, submitted);
            }
        }
        BrowserItem bi = new BrowserItem(parent);
        bi.stealTest(form, test);
        return bi;
    }

    /** @return true if a request to base is the form's action */
    private static boolean actionMatches(Form form, PathItem origin, String base, String jsHref)
    {
        String action = form.getAction();
        if (action == null || action.length() == 0) {
            return origin != null && origin.getURL() != null && origin.getURL().startsWith(base);
        }
        if (action.regionMatches(true, 0, NL_JAVASCRIPT, 0, NL_JAVASCRIPT.length())) {
            return jsHref != null && jsHref.equals(action);
        }
        if (origin != null) {
            StaticItem item = form.getActionItem(origin);
            if (item != null && base.equals(item.getURL())) {
                return true;
            }
        }
        String fixed = Form.fixAction(action);
        int q = fixed.indexOf('?');
        if (q >= 0) {
            fixed = fixed.substring(0, q);
        }
        return base.endsWith(fixed);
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
