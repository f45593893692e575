package webtool.project.gui;

import com.ellelia.data.DataSource;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * The node of a data source in the project tree, and the confirmation asked before data sources
 * are deleted.
 */
public class DataSourceAdaptor implements TreeNode
{
    private static final String STR_CONFIRM = WebtoolConstants.get("confirm");
    private static final String NL_DELETE_ONE =
        "<html><body>You are about to delete a data source.<p>Would you like to continue?</p></body></html>"; //$NON-NLS-1$
    private static final String NL_DELETE_MANY =
        "<html><body>You are about to delete data sources.<p>Would you like to continue?</p></body></html>"; //$NON-NLS-1$
    private static final String NL_IN_USE =
        "<html><body>Tests still use the data sources to be deleted; those tests will no longer find them.</body></html>"; //$NON-NLS-1$

    private final DataSource source;
    private final TreeNode parent;

    public DataSourceAdaptor(DataSource source, TreeNode parent)
    {
        this.source = source;
        this.parent = parent;
    }

    public DataSource getDataSource()
    {
        return source;
    }

    /**
     * Asks the user to confirm the deletion of data sources.
     *
     * @param inUse whether tests use the data sources
     * @param plural whether more than one data source is to be deleted
     * @return true if the user agreed
     */
    public static boolean shouldDeleteDataSource(boolean inUse, boolean plural)
    {
        String msg = plural ? NL_DELETE_MANY : NL_DELETE_ONE;
        if (inUse)
            msg = NL_IN_USE + msg;
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        return JOptionPane.showConfirmDialog(app == null ? null : app.getWebtoolConsole(), msg,
            STR_CONFIRM, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public TreeNode getChildAt(int childIndex) { return null; }

    public int getChildCount() { return 0; }

    public TreeNode getParent() { return parent; }

    public int getIndex(TreeNode node) { return -1; }

    public boolean getAllowsChildren() { return false; }

    public boolean isLeaf() { return true; }

    public Enumeration children() { return Collections.emptyEnumeration(); }

    public String toString()
    {
        return source == null ? "" : source.toString(); //$NON-NLS-1$
    }
}
