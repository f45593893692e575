package webtool.errview;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import webtool.app.WebtoolConstants;
import webtool.path.BrowserItem;
import webtool.path.PathItem;
import webtool.site.WebItemReference;

/**
 * A node of an error tree that groups errors: a site, a folder or page, a category or message,
 * a severity, a test, a path step or a data source. Its children are other groups and the
 * errors themselves (ErrorNode). Groups are found by name, and made when missing.
 */
public class ErrorTreeNode extends DefaultMutableTreeNode
{
    private static final long serialVersionUID = 1L;
    private static final String STR_NO_SEVERITY = WebtoolConstants.get("none");

    /** A site, folder or step of a path. */
    public static final int MODE_FOLDER = 0;
    /** A page. */
    public static final int MODE_PAGE = 1;
    /** A category or a message. */
    public static final int MODE_MESSAGE = 2;
    /** A data source row. */
    public static final int MODE_DATA_SOURCE = 3;
    /** A severity. */
    public static final int MODE_SEVERITY = 4;
    /** A step of a browser path. */
    public static final int MODE_PATH = 5;
    /** A test. */
    public static final int MODE_TEST = 6;

    protected final transient ErrorView win;
    protected final transient DefaultTreeModel model;
    protected final int mode;

    public ErrorTreeNode(ErrorView win, DefaultTreeModel model, Object item, int mode)
    {
        super(item, true);
        this.win = win;
        this.model = model;
        this.mode = mode;
    }

    public int getMode()
    {
        return mode;
    }

    public ErrorView getErrorView()
    {
        return win;
    }

    /**
     * @return the child group with the name, made with the mode if there is none
     */
    public ErrorTreeNode find(Object name, int mode)
    {
        ErrorTreeNode node = findChild(name, false);
        if (node == null) {
            node = new ErrorTreeNode(win, model, name, mode);
            add(node);
        }
        return node;
    }

    /**
     * @return the child group for the web item, by its name
     */
    public ErrorTreeNode find(WebItemReference item)
    {
        return find(item.getName(), item.isDirectory() ? MODE_FOLDER : MODE_PAGE);
    }

    /**
     * @return the child group found by name, or made by the factory when there is none
     * @param obj passed to the factory
     */
    public ErrorTreeNode findNode(String name, ErrorTreeNodeFactory factory, Object obj,
                                  boolean ignoreCase)
    {
        ErrorTreeNode node = findChild(name, ignoreCase);
        if (node == null) {
            node = factory.createNode(win, model, obj);
            add(node);
        }
        return node;
    }

    private ErrorTreeNode findChild(Object name, boolean ignoreCase)
    {
        for (int i = 0; i < getChildCount(); i++) {
            TreeNode child = getChildAt(i);
            if (child instanceof ErrorTreeNode) {
                Object o = ((ErrorTreeNode)child).getUserObject();
                if (o == null ? name == null
                    : ignoreCase && o instanceof String && name instanceof String
                        ? ((String)o).equalsIgnoreCase((String)name) : o.equals(name))
                    return (ErrorTreeNode)child;
            }
        }
        return null;
    }

    /**
     * @return the group for the step of the path that the item ends
     */
    public ErrorTreeNode findPath(PathItem item)
    {
        return ErrorView.findPath(this, item);
    }

    /**
     * @return the group for the data source row of the error, or this node when it has none
     */
    public ErrorTreeNode findDataSourceChild(ErrorContext error)
    {
        String ds = error.getDataSourceName();
        if (ds == null || ds.length() == 0)
            return this;
        return find(ds, MODE_DATA_SOURCE);
    }

    /**
     * @return the group for the severity; errors without one go under "none"
     */
    public ErrorTreeNode findSeverityChild(String severity)
    {
        return find(severity == null ? STR_NO_SEVERITY : severity, MODE_SEVERITY);
    }

    /**
     * @return the group for a step of a browser path
     */
    public ErrorTreeNode findPathChild(BrowserItem item)
    {
        return find(item.toString(), MODE_PATH);
    }

    /**
     * @return the group for a page that is not part of a browser path
     */
    public ErrorTreeNode findPathChild1(WebItemReference item)
    {
        if (item == null)
            return this;
        return find(item.displayString(), MODE_PATH);
    }

    /**
     * @return the group for the test (or data source row) of that name
     */
    public ErrorTreeNode findTestChild(String name)
    {
        return find(name, MODE_TEST);
    }

    /**
     * Adds the error below this node.
     */
    public void add(ErrorView view, ErrorContext error)
    {
        if (error.getErrorView() == null)
            error.setErrorView(view);
        add(new ErrorNode(error));
    }

    /**
     * @return every error below this node, in tree order
     */
    public Vector<ErrorContext> getErrors()
    {
        Vector<ErrorContext> ret = new Vector<ErrorContext>();
        Enumeration<TreeNode> e = depthFirstEnumeration();
        while (e.hasMoreElements()) {
            TreeNode n = e.nextElement();
            if (n instanceof ErrorNode)
                ret.add(((ErrorNode)n).getError());
        }
        return ret;
    }

    /**
     * Fills the popup menu shown for this node: the view's menus.
     */
    protected void fillPopupMenu(JPopupMenu menu)
    {
        if (win != null) {
            win.addViewMenu(menu);
            win.addStandardMenu(menu);
        }
    }

    public String toString()
    {
        Object o = getUserObject();
        return o == null ? "" : o.toString();
    }
}
