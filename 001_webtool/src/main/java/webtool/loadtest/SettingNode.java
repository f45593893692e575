/*
 * Wraps one load test setting, held as a ControlFactory user object, as a node in the settings
 * tree. It builds the setting's editor with help attached and a context menu with cut, copy and
 * delete, plus items added by the owning LoadTestNode. Deleting removes the setting from both the
 * LoadTestNode and the tree model. getParent skips over enclosing SettingNodes, so each lookup of
 * the group, lock state or LoadTestNode reaches the nearest SettingsNode, and the casts to
 * SettingsNode depend on that.
 */
package webtool.loadtest;

import com.ellelia.app.App;
import com.ellelia.gui.ActiveMutableTreeNode;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.Pasteable;
import com.ellelia.gui.ResultWindow;
import com.ellelia.simulator.view.InstanceInfoView;
import com.ellelia.simulator.view.StaticScenarioView;
import com.ellelia.util.NamedObject;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.ConfigurationWindow;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.sim.qos.QOS;
import webtool.monkey.gui.ScenarioPanel;

public class SettingNode extends ActiveMutableTreeNode implements ControlFactory
{
  private static final String STR_CUT = WebtoolConstants.get("cut");

  private static final String STR_COPY = WebtoolConstants.get("copy");

  private static final String STR_DELETE = WebtoolConstants.get("delete");

  private static final String NL_WEBTOOL_MONKEY = "webtool.monkey";

  private static final String NL_WEBTOOL_LOADTEST = "webtool.loadtest";

  public SettingNode(ControlFactory object)
  {
    super(object);
  }

  /**
   * Returns null when the user object is not a NamedObject.
   */
  public NamedObject getNamedObject()
  {
    Object o = getUserObject();
    if (o instanceof NamedObject)
    {
      return (NamedObject)o;
    }
    return null;
  }

  /**
   * @see com.ellelia.gui.ControlFactory#createControl()
   */
  public java.awt.Component createControl()
  {
    Component control = ((ControlFactory)getUserObject()).createControl();
    // Help is attached only to these three editor types; other controls are returned as created.
    if (control instanceof ScenarioPanel || (Object)control instanceof StaticScenarioView
        || (Object)control instanceof InstanceInfoView)
    {
      App.setHelp((JComponent)control, "lttool.htm");
    }
    return control;
  }

  public JPopupMenu getPopupMenu()
  {
    JPopupMenu menu = new JPopupMenu();
    final ControlFactory obj = (ControlFactory)getUserObject();

    // Cut and copy exist only for Pasteable objects, while delete is offered for every setting
    // except QOS.
    if (obj instanceof Pasteable)
    {
      JMenuItem item = new JMenuItem(STR_CUT);
      item.setMnemonic('t');
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event)
        {
          cut();
        }
      });
      // Cut removes the setting, so it is enabled under the same rule as delete: the group is
      // unlocked and the LoadTestNode permits deletion.
      item.setEnabled(!isLocked() && isDeletable());
      menu.add(item);

      item = new JMenuItem(STR_COPY);
      item.setMnemonic('c');
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event)
        {
          WebtoolConsole.applyChanges();
          App.getApp().setClipboard(((Pasteable)obj).getClipboardCopy());
        }
      });
      item.setEnabled(!isLocked());
      menu.add(item);
    }

    if (!(obj instanceof QOS))
    {
      JMenuItem item = new JMenuItem(STR_DELETE);
      if (obj instanceof Pasteable)
      {
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
      }
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          delete();
        }
      });

      item.setEnabled(!isLocked() && isDeletable());
      menu.add(item);
    }

    // With no LoadTestNode no extra items are added; a parent that is not a SettingsNode throws
    // ClassCastException.
    LoadTestNode ln = ((SettingsNode)getParent()).getLoadTestNode();
    if (ln != null)
    {
      ln.addMenuItems(menu, obj);
    }

    return menu;
  }

  public boolean isDeletable()
  {
    // Without a LoadTestNode nothing is deletable.
    boolean ret = false;

    LoadTestNode ln = ((SettingsNode)getParent()).getLoadTestNode();
    if (ln != null)
    {
      ret = ln.isDeletable((ControlFactory)getUserObject());
    }

    return ret;
  }

  public void cut()
  {
    // Requires a Pasteable user object. The copy is taken before delete runs; for a QOS setting
    // delete does nothing, so cut then only copies.
    Pasteable obj = (Pasteable)getUserObject();
    App.getApp().setClipboard(obj.getClipboardCopy());
    delete();
  }

  public void delete()
  {
    if (getUserObject() instanceof QOS)
    {
      return;
    }

    WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    ResultWindow win = console.getResultWindow();
    if (win instanceof ConfigurationWindow)
    {
      javax.swing.JComponent c = ((ConfigurationWindow)win).getComponent();
      String s = c.getClass().getName();
      if (s.startsWith(NL_WEBTOOL_MONKEY) || s.startsWith(NL_WEBTOOL_LOADTEST))
      {
        win.close();
      }
    }

    LoadTestNode ln = ((SettingsNode)getParent()).getLoadTestNode();
    if (ln != null)
    {
      ln.removeSetting(getUserObject());
      DefaultTreeModel model = (DefaultTreeModel)ln.tree.getModel();

      // Captured before removal, since the node has no parent afterwards. It is the nearest
      // SettingsNode, which differs from the direct parent when this node sits under another
      // SettingNode, and then the group is not pruned.
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)getParent();
      model.removeNodeFromParent(this);
      // remove a nested settings group once its last child is gone
      if (parentNode.getChildCount() == 0 && parentNode instanceof SettingsNode
          && parentNode.getParent() instanceof SettingsNode)
      {
        model.removeNodeFromParent(parentNode);
      }
      ln.tree.updateUI();
    }

  }

  protected boolean isLocked()
  {
    SettingsNode parent = (SettingsNode)getParent();
    // The lock state belongs to the enclosing group, not to the setting.
    return parent.isLocked();
  }

  public TreeNode getParent()
  {
    // Walks up past any SettingNode ancestors: for SettingsNode > SettingNode A > SettingNode B,
    // B.getParent() returns the SettingsNode; it returns null when no other ancestor exists.
    TreeNode parent = super.getParent();
    while (parent instanceof SettingNode)
    {
      parent = parent.getParent();
    }
    return parent;
  }
}
