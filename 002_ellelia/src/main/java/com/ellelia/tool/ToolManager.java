package com.ellelia.tool;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Keeps the descriptors of the tools the application offers (registered as
 * an application feature) and creates tools from them, for tool bars and as
 * outputs of other tools.
 */
public class ToolManager {

  /**
   * The registered descriptors, in the order they were added.
   */
  private final Set<ToolDescriptor> descriptors = new LinkedHashSet<ToolDescriptor>();

  /**
   * Creates a tool manager without descriptors.
   */
  public ToolManager() {
  }

  /**
   * Registers a tool descriptor. A descriptor already registered is not added again.
   */
  public synchronized void addTool(ToolDescriptor descriptor) {
    if (descriptor != null) {
      descriptors.add(descriptor);
    }
  }

  /**
   * Removes a tool descriptor, and any other descriptor of the same class.
   */
  public synchronized void removeTool(ToolDescriptor descriptor) {
    if (descriptor == null) {
      return;
    }
    for (Iterator<ToolDescriptor> it = descriptors.iterator(); it.hasNext();) {
      ToolDescriptor td = it.next();
      if (td == descriptor || td.getDescribedClass() == descriptor.getDescribedClass()) {
        it.remove();
      }
    }
  }

  /**
   * Returns the set of registered descriptors. Changes to it change this manager.
   */
  public Set<ToolDescriptor> getToolDescriptorSet() {
    return descriptors;
  }

  /**
   * Returns an iterator over a snapshot of the registered descriptors.
   */
  public synchronized Iterator<ToolDescriptor> getToolDescriptors() {
    return new Vector<ToolDescriptor>(descriptors).iterator();
  }

  /**
   * Returns the descriptor of the given tool class, or null.
   */
  public synchronized ToolDescriptor getToolDescriptor(Class<?> toolClass) {
    for (ToolDescriptor td : descriptors) {
      if (td.getDescribedClass() == toolClass) {
        return td;
      }
    }
    return null;
  }

  /**
   * Returns true if {@link #createTool(Object)} can make a tool from the given
   * object: a tool descriptor, a tool, or a registered tool class.
   */
  public boolean canCreateToolFrom(Object object) {
    if (object instanceof ToolDescriptor || object instanceof Tool) {
      return true;
    }
    if (object instanceof Class) {
      return getToolDescriptor((Class<?>) object) != null;
    }
    return false;
  }

  /**
   * Makes a tool from the given object: a descriptor creates a new tool, a tool
   * is returned as it is, and a registered tool class is created through its
   * descriptor. Anything else gives null.
   */
  public Tool createTool(Object object) {
    if (object instanceof ToolDescriptor) {
      return ((ToolDescriptor) object).createTool();
    }
    if (object instanceof Tool) {
      return (Tool) object;
    }
    if (object instanceof Class) {
      ToolDescriptor td = getToolDescriptor((Class<?>) object);
      if (td != null) {
        return td.createTool();
      }
    }
    return null;
  }

  /**
   * Creates one tool of each descriptor that belongs on the tool bar by default.
   */
  public synchronized Iterator<Tool> createToolBarTools() {
    Vector<Tool> tools = new Vector<Tool>();
    for (ToolDescriptor td : descriptors) {
      if (td.isDefaultToolBar() && td.getToolBarConstraints() != ToolDescriptor.TOOLBAR_NONE) {
        Tool tool = td.createTool();
        if (tool != null) {
          tools.addElement(tool);
        }
      }
    }
    return tools.iterator();
  }
}
