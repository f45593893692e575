package webtool.gui;

import com.ellelia.swing.SwingUtil;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import webtool.site.WebItem;
import webtool.site.WebRoot;

/**
 * Keeps the project and path trees in step with their items.
 */
public final class SiteTreeUtil
{
    private SiteTreeUtil()
    {
    }

    /**
     * Redraws the node and what lies below it. A null tree does nothing.
     */
    public static void refreshTree(WebtoolConsole console, JTree tree, Object node)
    {
        if (tree == null)
            return;
        if (tree instanceof SiteTree) {
            ((SiteTree) tree).structureChanged(node);
        } else if (tree.getModel() instanceof DefaultTreeModel && node instanceof TreeNode) {
            ((DefaultTreeModel) tree.getModel()).nodeStructureChanged((TreeNode) node);
        } else {
            tree.treeDidChange();
        }
        tree.repaint();
    }

    /**
     * Takes the item's node out of the tree.
     */
    public static void removeNode(SiteTree tree, WebItem item)
    {
        if (tree == null || item == null)
            return;
        Object parent = (item.getParent() == null || item.getParent() instanceof WebRoot) ? (Object) item.getSite() : (Object) item.getParent();
        tree.structureChanged(parent);
    }

    /**
     * Redraws the item's node now.
     */
    public static void refreshNode(WebtoolConsole console, SiteTree tree, WebItem item)
    {
        if (tree == null || item == null)
            return;
        Object parent = (item.getParent() == null || item.getParent() instanceof WebRoot) ? (Object) item.getSite() : (Object) item.getParent();
        tree.structureChanged(parent);
        tree.repaint();
    }

    /**
     * Redraws the item's node on the Swing thread, when it gets to it.
     */
    public static void refreshNodeSlow(final WebtoolConsole console, final SiteTree tree, final WebItem item)
    {
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                refreshNode(console, tree, item);
            }
        });
    }
}
