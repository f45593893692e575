package webtool.gui;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The tree model of the items of a project (the project, its sites and their directories and
 * pages), over the tree nodes that stand for them.
 */
public class WebItemCacheSystemModel extends DefaultTreeModel
{
    private static final long serialVersionUID = 1L;

    public WebItemCacheSystemModel(TreeNode root)
    {
        super(root);
    }

    /**
     * Tells the tree that everything below the root may have changed.
     */
    public void refresh()
    {
        nodeStructureChanged((TreeNode) getRoot());
    }
}
