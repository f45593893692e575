package webtool.site.gui;

import com.ellelia.app.App;
import com.ellelia.gui.ComponentProvider;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.ExpandableCell;
import com.ellelia.gui.ToolUsableTreeNode;
import com.ellelia.tool.ActionSet;

import java.awt.Component;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.site.WebItem;
import webtool.site.WebSite;

/**
 * A tree node standing for an item of a site (a page, an image, a script). Tools run on the item;
 * its popup offers the tools and the item's own menu. Subclasses stand for directories (with
 * children) and for the project.
 */
public class WebItemAdaptor extends ToolUsableTreeNode implements TreeNode, ExpandableCell, ControlFactory
{
  private static final String STR_TOOLS = WebtoolConstants.get("tools");

  protected WebItemAdaptor parent;
  protected WebItem item;

  public WebItemAdaptor(WebItemAdaptor parent, WebItem item)
  {
    this.parent = parent;
    this.item = item;
  }

  /** @return the item, null for the project node */
  public WebItem getItem()
  {
    return item;
  }

  /** @return the site of the item */
  public WebSite getSite()
  {
    return (item == null) ? null : item.getSite();
  }

  public Object getSpecific()
  {
    return item;
  }

  public String getKeyValue(char key)
  {
    return (item == null) ? null : item.getKeyValue(key);
  }

  public boolean setFileAliasing(boolean fileAliasing)
  {
    return (item == null) ? false : item.setFileAliasing(fileAliasing);
  }

  /** @return the tools that can be applied to the item, or null */
  public ActionSet getActionSet()
  {
    return (item == null) ? null : item.getActionSet();
  }

  /**
   * @return extra icons and texts shown after the node (those of the provider), or null
   */
  public Vector getAddedComponents(ComponentProvider provider)
  {
    return (provider == null) ? null : provider.provideComponents(this);
  }

  /** Items take no drops. */
  public boolean acceptsDrop(Point p, Object obj)
  {
    return false;
  }

  /** Items take no drops (acceptsDrop is false), so there is nothing to do. */
  public void acceptDrop(Point p, Object obj)
  {
  }

  /**
   * @param toolsName the name of the submenu of tools
   * @return a menu holding the submenu of the tools for the item, or null when there are none
   */
  protected JPopupMenu addPopups(String toolsName)
  {
    ActionSet actions = getActionSet();
    if (actions == null) {
      return null;
    }
    JMenu tools = new JMenu(toolsName);
    if (App.isAppLocked()) {
      tools.setEnabled(false);
    }
    actions.addMenuItems(tools, this);
    if (tools.getItemCount() == 0) {
      return null;
    }
    JPopupMenu menu = new JPopupMenu();
    menu.add(tools);
    return menu;
  }

  protected JPopupMenu getPopupMenu()
  {
    JPopupMenu menu = addPopups(STR_TOOLS);
    if (item == null) {
      return menu;
    }
    if (menu == null) {
      menu = new JPopupMenu();
    } else {
      menu.addSeparator();
    }
    return item.standardPopup(menu, this);
  }

  /** @return the panel of the item's site, null for items without a site */
  public Component createControl()
  {
    WebSite site = getSite();
    return (site == null) ? null : new WebSitePanel(null, WebtoolApp.getWebtoolApp(), site, false);
  }

  /** @return true if a control is the panel of the item's site */
  public boolean matches(Component control)
  {
    return (control instanceof WebSitePanel) && ((WebSitePanel) control).getSite() == getSite();
  }

  public String toString()
  {
    return (item == null) ? "" : item.displayString();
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
    return !isLeaf();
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
