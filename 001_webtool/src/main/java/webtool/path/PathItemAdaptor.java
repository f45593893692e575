package webtool.path;

import com.ellelia.gui.ComponentProvider;
import com.ellelia.gui.ToolUsableTreeNode;

import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * A tree node for one request (PathItem) of a browser item, shown below the browser item's node
 * when the path is expanded statically. It is a leaf; tools run on its request.
 */
public class PathItemAdaptor extends ToolUsableTreeNode implements TreeNode
{
  private final BrowserItemAdaptor parent;
  private final PathItem item;

  public PathItemAdaptor(BrowserItemAdaptor parent, PathItem item)
  {
    this.parent = parent;
    this.item = item;
  }

  public PathItem getItem()
  {
    return item;
  }

  public Object getSpecific()
  {
    return item;
  }

  public String getKeyValue(char key)
  {
    return item.getKeyValue(key);
  }

  public boolean setFileAliasing(boolean arg)
  {
    return item.setFileAliasing(arg);
  }

  /**
   * @return the width of the node's text in the given font
   */
  public int getWidth(ComponentProvider provider, FontMetrics metrics)
  {
    return metrics.stringWidth(toString());
  }

  protected JPopupMenu getPopupMenu()
  {
    JPopupMenu menu = new JPopupMenu();
    piPopup(menu, parent.getItem(), item, parent);
    return (menu.getComponentCount() == 0) ? null : menu;
  }

  /**
   * Adds the menu items of a request of a browser item (those of its page) to a menu.
   */
  public static void piPopup(JPopupMenu menu, BrowserItem bi, PathItem pi, BrowserItemAdaptor adaptor)
  {
    if (pi == null) {
      return;
    }
    if (menu.getComponentCount() > 0) {
      menu.addSeparator();
    }
    pi.standardPopup(menu, pi);
  }

  public String toString()
  {
    return item.displayString();
  }

  // ------------------------------------------------------------------ TreeNode

  public TreeNode getChildAt(int childIndex)
  {
    return null;
  }

  public int getChildCount()
  {
    return 0;
  }

  public TreeNode getParent()
  {
    return parent;
  }

  public int getIndex(TreeNode node)
  {
    return -1;
  }

  public boolean getAllowsChildren()
  {
    return false;
  }

  public boolean isLeaf()
  {
    return true;
  }

  public Enumeration children()
  {
    return new Vector().elements();
  }
}
