package webtool.loadtest;

import com.ellelia.gui.ActiveMutableTreeNode;
import com.ellelia.gui.Closeable;
import com.ellelia.gui.ControlFactory;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * Root node of a load test tree. Its user object is what the tree shows (a project or a load
 * test configuration); its children are the {@link SettingsNode} groups, created when the node
 * is constructed from the kinds that {@link #getTypeClass} accepts. Subclasses keep the settings
 * of their model in step with the tree through addSetting and removeSetting.
 */
public abstract class LoadTestNode extends ActiveMutableTreeNode implements Closeable
{
  private static final String NL_MACHINE = "Machine"; //$NON-NLS-1$
  private static final String NL_PROFILE = "Profile"; //$NON-NLS-1$
  private static final String NL_SCENARIO = "Scenario"; //$NON-NLS-1$
  private static final String NL_MONITOR = "Monitor"; //$NON-NLS-1$
  private static final String NL_REPORT = "Report"; //$NON-NLS-1$

  private static boolean _monitorsEnabled = false;

  private static boolean _showReports = false;

  /** The tree this node is the root of. */
  protected LoadTestTree tree;

  public LoadTestNode(LoadTestTree tree, Object userObject)
  {
    super(userObject);
    this.tree = tree;

    String[] names = getSettingsNames();
    for (int i = 0; i < names.length; i++)
    {
      Class type = getTypeClass(names[i]);
      if (type != null)
      {
        SettingsNode node = createSettingsNode(type, names[i]);
        if (node != null)
        {
          add(node);
        }
      }
    }
  }

  /**
   * The kinds of settings groups created under a new node: machines, profiles and scenarios, then
   * monitors when enabled and reports when shown.
   */
  private static String[] getSettingsNames()
  {
    Vector<String> v = new Vector<String>();
    v.add(NL_MACHINE);
    v.add(NL_PROFILE);
    v.add(NL_SCENARIO);
    if (_monitorsEnabled)
    {
      v.add(NL_MONITOR);
    }
    if (_showReports)
    {
      v.add(NL_REPORT);
    }
    return v.toArray(new String[v.size()]);
  }

  /**
   * Lets new load test nodes get a monitors group.
   */
  public static void enableMonitors()
  {
    _monitorsEnabled = true;
  }

  public static boolean areMonitorsEnabled()
  {
    return _monitorsEnabled;
  }

  /**
   * @param show whether new load test nodes get a reports group
   */
  public static void setShowReports(boolean show)
  {
    _showReports = show;
  }

  public static boolean isShowReports()
  {
    return _showReports;
  }

  public LoadTestTree getTree()
  {
    return tree;
  }

  public boolean isLocked()
  {
    return tree != null && tree.isLocked();
  }

  /**
   * @param description the description of a settings group, e.g. "Profile"
   * @return the child settings group with that description, or null
   */
  public SettingsNode getSettings(String description)
  {
    for (int i = 0; i < getChildCount(); i++)
    {
      TreeNode child = getChildAt(i);
      if (child instanceof SettingsNode && ((SettingsNode)child).getDescription().equals(description))
      {
        return (SettingsNode)child;
      }
    }
    return null;
  }

  /**
   * Creates the settings group node for the given type; subclasses return their own kinds of
   * group and fall back on this plain one.
   */
  public SettingsNode createSettingsNode(Class type, String name)
  {
    return new SettingsNode(type, name);
  }

  /**
   * Marks the given scenario node as the default one: the tree is repainted so that it shows.
   */
  public void setDefaultScenario(SettingNode node)
  {
    if (tree != null)
    {
      tree.repaint();
    }
  }

  /**
   * @return the node of the default scenario, or null
   */
  public abstract SettingNode getDefaultScenario();

  /**
   * @param type a settings group description, e.g. "Machine"
   * @return the class of the settings of that kind, or null when this node has none
   */
  public abstract Class getTypeClass(String type);

  /**
   * Fills the given settings group with the settings of the model.
   */
  public abstract void populate(SettingsNode node);

  /**
   * Creates a new setting of the given type from the given arguments, or null.
   */
  public abstract Object create(Class type, Vector args);

  /**
   * Adds a setting to the model.
   */
  public abstract void addSetting(Object obj);

  /**
   * Removes a setting from the model.
   */
  public abstract void removeSetting(Object obj);

  /**
   * Adds the menu items of this node for the given setting (or settings group) to the menu.
   */
  public abstract void addMenuItems(JPopupMenu menu, Object obj);

  /**
   * @return true if the given component shows the given setting
   */
  public abstract boolean matches(JComponent c, ControlFactory factory);

  /**
   * @return true if the given setting may be deleted
   */
  public abstract boolean isDeletable(ControlFactory factory);

  /**
   * Deletes what this node shows.
   */
  public abstract void delete();
}
