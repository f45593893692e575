package webtool.loadtest;

import com.ellelia.app.App;
import com.ellelia.gui.ActiveMutableTreeNode;
import com.ellelia.gui.ControlFactory;
import com.ellelia.util.ClipboardItem;
import com.ellelia.util.NamedObject;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;

/**
 * A group node of the load test tree: it holds the {@link SettingNode}s of one kind of setting
 * (machines, profiles, scenarios, monitors, reports) of the {@link LoadTestNode} above it. The
 * description ("Machine", "Profile", ...) names the kind; the type is the class of the settings
 * it holds.
 */
public class SettingsNode extends ActiveMutableTreeNode implements ControlFactory
{
  private static final String STR_PASTE = WebtoolConstants.get("paste");

  /** The class of the settings held by this node. */
  protected Class type;

  /** The kind of settings, also the text shown for the node. */
  protected String description;

  /** An optional prefix of the shown text, e.g. the test suite the settings come from. */
  protected String meta;

  public SettingsNode(Class type, String description)
  {
    this(type, description, null);
  }

  public SettingsNode(Class type, String description, String meta)
  {
    super(description);
    this.type = type;
    this.description = description;
    this.meta = meta;
  }

  public Class getType()
  {
    return type;
  }

  public String getDescription()
  {
    return description;
  }

  public String getMeta()
  {
    return meta;
  }

  public String toString()
  {
    if (meta != null)
    {
      return WebtoolConstants.get("settings.node.compound", meta, description);
    }
    return description;
  }

  /**
   * @return the nearest LoadTestNode above this node, or null
   */
  public LoadTestNode getLoadTestNode()
  {
    TreeNode parent = getParent();
    while (parent != null && !(parent instanceof LoadTestNode))
    {
      parent = parent.getParent();
    }
    return (LoadTestNode)parent;
  }

  public boolean isLocked()
  {
    LoadTestNode ln = getLoadTestNode();
    if (ln != null)
    {
      return ln.isLocked();
    }
    return App.isAppLocked();
  }

  /**
   * The group itself shows its description.
   */
  public Component createControl()
  {
    return new JLabel(toString());
  }

  public JPopupMenu getPopupMenu()
  {
    JPopupMenu menu = new JPopupMenu();
    JMenuItem newItem = getNewMenu();
    if (newItem != null)
    {
      menu.add(newItem);
    }

    final ControlFactory paste = canPaste();
    if (paste != null)
    {
      JMenuItem item = new JMenuItem(STR_PASTE);
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          paste(paste);
        }
      });
      item.setEnabled(!isLocked());
      menu.add(item);
    }

    LoadTestNode ln = getLoadTestNode();
    if (ln != null)
    {
      ln.addMenuItems(menu, this);
    }
    return menu;
  }

  /**
   * Creates the menu item that adds a new setting of this node's type. The setting is created by
   * the LoadTestNode.
   */
  protected JMenuItem getNewMenu()
  {
    JMenuItem item = new JMenuItem(WebtoolConstants.get("new.compound", description));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        newInstance();
      }
    });
    item.setEnabled(!isLocked() && getLoadTestNode() != null);
    return item;
  }

  /**
   * Creates a new setting of this node's type with no arguments and pastes it here.
   */
  public void newInstance()
  {
    newInstance(new Vector());
  }

  /**
   * Creates a new setting of this node's type from the given arguments (through the
   * LoadTestNode) and pastes it here. Nothing happens when no setting is created.
   */
  public void newInstance(Vector args)
  {
    LoadTestNode ln = getLoadTestNode();
    if (ln != null)
    {
      Object obj = ln.create(type, args);
      if (obj instanceof ControlFactory)
      {
        paste((ControlFactory)obj);
      }
    }
  }

  /**
   * @return the object on the clipboard when it is a setting of this node's type, otherwise null
   */
  public ControlFactory canPaste()
  {
    Transferable t = App.getApp().getClipboard();
    if (t instanceof ClipboardItem && type != null)
    {
      Object o = ((ClipboardItem)t).getClipboardItem();
      if (type.isInstance(o) && o instanceof ControlFactory)
      {
        return (ControlFactory)o;
      }
    }
    return null;
  }

  /**
   * Adds the setting to the LoadTestNode's model and a SettingNode for it under this node, then
   * selects the new node.
   */
  public void paste(ControlFactory obj)
  {
    LoadTestNode ln = getLoadTestNode();
    if (ln != null)
    {
      ln.addSetting(obj);
    }
    SettingNode node = new SettingNode(obj);
    add(node);
    sort();
    if (ln != null && ln.getTree() != null)
    {
      LoadTestTree tree = ln.getTree();
      ((DefaultTreeModel)tree.getModel()).nodeStructureChanged(this);
      TreePath path = new TreePath(node.getPath());
      tree.expandPath(new TreePath(getPath()));
      tree.setSelectionPath(path);
      tree.updateUI();
    }
  }

  /**
   * Returns a name that no other setting below this node has: the given name, or the name with a
   * number appended.
   * @param name the wanted name
   * @param self the object being named, whose own name does not count
   */
  public String getUniqueName(String name, Object self)
  {
    String candidate = name;
    int n = 2;
    while (isNameUsed(this, candidate, self))
    {
      candidate = name + " " + n++; //$NON-NLS-1$
    }
    return candidate;
  }

  /**
   * Returns a name for the given object that no other setting below this node has, starting from
   * the object's current name.
   */
  public String getUniqueName(NamedObject obj)
  {
    return getUniqueName(obj.getName(), obj);
  }

  private static boolean isNameUsed(TreeNode node, String name, Object self)
  {
    for (int i = 0; i < node.getChildCount(); i++)
    {
      TreeNode child = node.getChildAt(i);
      if (child instanceof ActiveMutableTreeNode)
      {
        Object o = ((ActiveMutableTreeNode)child).getUserObject();
        if (o != self && o instanceof NamedObject && name.equals(((NamedObject)o).getName()))
        {
          return true;
        }
      }
      if (isNameUsed(child, name, self))
      {
        return true;
      }
    }
    return false;
  }
}
