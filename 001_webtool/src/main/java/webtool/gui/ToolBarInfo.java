package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.gui.IconNameProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolAction;
import com.ellelia.tool.ToolDescriptor;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * An entry that the tool bar can show: the class that keys it in the tool bar configuration,
 * its icon and the text shown for it. Two entries are equal when their key classes are.
 */
public class ToolBarInfo
{
  private final Class keyClass;
  private final Icon icon;
  private final String name;

  public ToolBarInfo(Class keyClass, Icon icon, String name)
  {
    this.keyClass = keyClass;
    this.icon = icon;
    this.name = name;
  }

  /**
   * @return the entry for a tool bar action; the entry of the tool for a tool action; null if
   * the action has no name
   */
  public static ToolBarInfo create(Action action)
  {
    if (action == null)
      return null;
    if (action instanceof ToolAction)
      return create(((ToolAction) action).getTool());
    Object name = action.getValue(Action.NAME);
    if (name == null)
      return null;
    Object icon = action.getValue(Action.SMALL_ICON);
    if (!(icon instanceof Icon) && action instanceof IconNameProvider)
      icon = App.getAppIcon(((IconNameProvider) action).getIconName());
    return new ToolBarInfo(action.getClass(), icon instanceof Icon ? (Icon) icon : null, name.toString());
  }

  /**
   * @return the entry for a tool, named after its kind; null for no tool
   */
  public static ToolBarInfo create(Tool tool)
  {
    if (tool == null)
      return null;
    ToolDescriptor descriptor = tool.getDescriptor();
    Icon icon = App.getAppIcon(tool.getIconName());
    if (descriptor != null)
      return create(descriptor, icon);
    return new ToolBarInfo(tool.getClass(), icon, tool.toString());
  }

  /**
   * @return the entry for the tools of a descriptor; null for no descriptor
   */
  public static ToolBarInfo create(ToolDescriptor descriptor, Icon icon)
  {
    if (descriptor == null || descriptor.getDescribedClass() == null)
      return null;
    return new ToolBarInfo(descriptor.getDescribedClass(), icon, descriptor.toString());
  }

  public Class getKeyClass()
  {
    return keyClass;
  }

  public Icon getIcon()
  {
    return icon;
  }

  /**
   * @return true if the configuration key names this entry's class
   */
  public boolean matches(String key)
  {
    return keyClass.getName().equals(key);
  }

  /**
   * @return true if the tool is of this entry's class
   */
  public boolean matches(Tool tool)
  {
    return tool != null && tool.getClass() == keyClass;
  }

  public boolean equals(Object o)
  {
    return o instanceof ToolBarInfo && ((ToolBarInfo) o).keyClass == keyClass;
  }

  public int hashCode()
  {
    return keyClass.hashCode();
  }

  public String toString()
  {
    return name;
  }
}
