package webtool.errview;

import javax.swing.tree.DefaultTreeModel;

/**
 * Makes the tree node for a group of errors, when the group needs its own kind of node (e.g.
 * with its own popup menu).
 */
public interface ErrorTreeNodeFactory
{
    ErrorTreeNode createNode(ErrorView win, DefaultTreeModel model, Object obj);
}
