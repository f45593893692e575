package com.ellelia.gui;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;

/**
 * A tree node that tools can run on: getSpecific() gives the object it stands for. Its popup
 * menu is the one getPopupMenu() builds.
 */
public abstract class ToolUsableTreeNode implements ToolUsable, ActiveNode {
  public abstract Object getSpecific();

  /** The node as tool input: a wrapper around it. */
  public IToolInput getToolInput() {
    return new ToolInputWrapper(this);
  }

  /** The popup menu of the node, or null for none. */
  protected JPopupMenu getPopupMenu() {
    return null;
  }

  public void doPopup(Component invoker, MouseEvent event) {
    JPopupMenu menu = getPopupMenu();
    if (menu != null) {
      PopupUtil.show(menu, invoker, event.getX(), event.getY());
    }
  }

  public void doActivate() {
  }

  public void doSelect(TreeSelectionEvent e) {
  }
}
