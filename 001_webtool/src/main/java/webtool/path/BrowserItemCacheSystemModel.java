package webtool.path;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The model of a path tree, over BrowserItemAdaptor nodes whose children are read when needed.
 */
public class BrowserItemCacheSystemModel extends DefaultTreeModel
{
  private static final long serialVersionUID = 1L;

  public BrowserItemCacheSystemModel(BrowserItemAdaptor root)
  {
    super(root);
  }

  /**
   * @return the node of a browser item among the nodes read so far (the root for null), or null
   */
  public BrowserItemAdaptor find(BrowserItem item)
  {
    BrowserItemAdaptor root = (BrowserItemAdaptor) getRoot();
    if (item == null) {
      return root;
    }
    return find(root, item);
  }

  private static BrowserItemAdaptor find(BrowserItemAdaptor node, BrowserItem item)
  {
    if (node.getItem() == item) {
      return node;
    }
    if (!node.isLoaded()) {
      return null;
    }
    for (int i = 0; i < node.getChildCount(); i++) {
      TreeNode child = node.getChildAt(i);
      if (child instanceof BrowserItemAdaptor) {
        BrowserItemAdaptor found = find((BrowserItemAdaptor) child, item);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
