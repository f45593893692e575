/*
 * Shows the view's errors as a JTree that is never updated node by node: every notification calls
 * refresh, which drops the root and asks the view through createErrorTreeNode to build a new
 * hierarchy for the current mode. Calls from other threads are merged into a single queued build.
 * Selection, popups and text output walk the nodes of the latest build, where ErrorNode leaves
 * hold the errors and ErrorTreeNode groups supply their own menus.
 */
package webtool.errview;

import com.ellelia.gui.PopupUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Shows the errors of an ErrorView as a tree, grouped by location, error, path, test or
 * severity (the view types 2, 3, 5, 6 and 9). The tree is built again from the view's errors
 * whenever they change.
 */
public class ErrorViewTree implements ErrorViewSlave
{
    /**
     * One indent is written per level of depth in the text output.
     */
    private static final String NL_INDENT = "  ";

    protected final ErrorView win;
    /**
     * Passed to win.createErrorTreeNode on each build; setMode changes it.
     */
    protected int mode;
    protected final DefaultTreeModel model;
    protected final JTree tree;
    protected ErrorTreeNode root;
    private boolean refreshPending = false;

    public ErrorViewTree(ErrorView win, int mode)
    {
        this.win = win;
        this.mode = mode;
        // An empty placeholder root until build sets the real one.
        model = new DefaultTreeModel(new DefaultMutableTreeNode());
        tree = new JTree(model);
        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new ErrorViewTreeCellRenderer());
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    popup(e);
                else if (e.getClickCount() == 2)
                    activate(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    popup(e);
            }
        });
        // The constructor builds at once, so the view must already be able to create its tree
        // nodes.
        build();
        if (win.component != null)
            win.component.setViewportView(tree);
    }

    /**
     * Groups the errors by another view type and builds the tree again.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
        // The table also places itself in the same scroll pane, so the tree is put back in before
        // rebuilding.
        if (win.component != null)
            win.component.setViewportView(tree);
        refresh();
    }

    public int getMode()
    {
        return mode;
    }

    /**
     * @return the top node of the tree
     */
    public ErrorTreeNode getRoot()
    {
        return root;
    }

    public JTree getTree()
    {
        return tree;
    }

    private void build()
    {
        root = win.createErrorTreeNode(model, mode);
        // When the view gives no root, a single childless node labelled with win.allErrors is
        // shown.
        if (root == null)
            root = new ErrorTreeNode(win, model, win.allErrors, ErrorTreeNode.MODE_MESSAGE);
        model.setRoot(root);
        // Only the first level of groups is opened, and deeper groups stay closed until expand.
        for (int i = 0; i < root.getChildCount(); i++)
            tree.expandPath(new TreePath(new Object[] {root, root.getChildAt(i)}));
    }

    public boolean refresh()
    {
        if (SwingUtilities.isEventDispatchThread()) {
            build();
        } else {
            // Only one build is queued at a time, and it reads the view's errors when it runs, so
            // dropped calls lose nothing.
            synchronized (this) {
                if (refreshPending)
                    return true;
                refreshPending = true;
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    synchronized (ErrorViewTree.this) {
                        refreshPending = false;
                    }
                    build();
                }
            });
        }
        // The tree is always built from the view's own errors, so reporting them again is never
        // needed.
        return true;
    }

    public void report(ErrorContext error, int index)
    {
        refresh();
    }

    public void remove(ErrorContext error, int index)
    {
        refresh();
    }

    public void clear()
    {
        refresh();
    }

    /**
     * Expands every group of the tree.
     */
    public void expand()
    {
        // getRowCount grows as rows open, so the loop also reaches the children it has just shown
        // and ends with every group expanded.
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
    }

    public void updateTreeUI()
    {
        tree.updateUI();
    }

    public void write(Writer out) throws IOException
    {
        PrintWriter pw = new PrintWriter(out);
        write(pw, root, 0);
        pw.flush();
    }

    private void write(PrintWriter pw, TreeNode node, int depth)
    {
        if (node == null)
            return;
        for (int i = 0; i < depth; i++)
            pw.print(NL_INDENT);
        // A group prints its name, or an empty line when it has none.
        pw.println(node.toString());
        for (int i = 0; i < node.getChildCount(); i++)
            write(pw, node.getChildAt(i), depth + 1);
    }

    public String getText()
    {
        StringWriter sw = new StringWriter();
        try {
            write(sw);
        } catch (IOException e) {
            // a StringWriter does not fail
        }
        return sw.toString();
    }

    /**
     * The selected errors, and every error below a selected group.
     */
    public Vector<ErrorContext> getSelectedErrors()
    {
        Vector<ErrorContext> ret = new Vector<ErrorContext>();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                Object node = path.getLastPathComponent();
                if (node instanceof ErrorNode) {
                    ErrorContext e = ((ErrorNode)node).getError();
                    // An error under two selected groups, or under a group and also selected
                    // itself, is listed only once.
                    if (!ret.contains(e))
                        ret.add(e);
                } else if (node instanceof ErrorTreeNode) {
                    for (ErrorContext e : ((ErrorTreeNode)node).getErrors())
                        if (!ret.contains(e))
                            ret.add(e);
                }
            }
        }
        return ret;
    }

    private Object nodeAt(MouseEvent e)
    {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null)
            return null;
        // As in the table, right-clicking outside the selection makes the clicked node the only
        // selection.
        if (!tree.isPathSelected(path))
            tree.setSelectionPath(path);
        return path.getLastPathComponent();
    }

    private void popup(MouseEvent e)
    {
        Object node = nodeAt(e);
        JPopupMenu menu = new JPopupMenu();
        // An error gets its own menu, a group gets fillPopupMenu, and a click on empty space gets
        // the view's menus.
        if (node instanceof ErrorNode) {
            ((ErrorNode)node).getError().addMenu(menu);
        } else if (node instanceof ErrorTreeNode) {
            ((ErrorTreeNode)node).fillPopupMenu(menu);
        } else {
            win.addViewMenu(menu);
            win.addStandardMenu(menu);
        }
        if (menu.getComponentCount() > 0)
            PopupUtil.show(menu, tree, e.getX(), e.getY());
    }

    private void activate(MouseEvent e)
    {
        Object node = nodeAt(e);
        // Only error leaves do something on double-click.
        if (node instanceof ErrorNode)
            ((ErrorNode)node).getError().doActivate();
    }
}
