/*
 * Toolbar that forwards drops to the action behind the button under the drop point, when that
 * action is itself a DropSite. getDropSite resolves the point to such an action. acceptsDrop asks
 * it, and acceptDrop checks again before delivering, so a point over a gap, a non-button component
 * or a plain action gets no drop.
 */
package com.ellelia.gui;

import com.ellelia.tool.ActionSet;

import java.awt.Component;
import java.awt.Point;

import javax.swing.Action;
import javax.swing.JButton;

public class DroppableToolBar extends ToolBar implements DropSite  {
  public DroppableToolBar(ActionSet anActionSet, int index) {
    super(anActionSet, index);
  }

  private DropSite getDropSite(Point p) {
    Component c = getComponentAt(p);
    if (c instanceof JButton) {
      Action action = ((JButton)c).getAction();
      if (action instanceof DropSite) {
        return (DropSite)action;
      }
    }
    return null;
  }
  
  public boolean acceptsDrop(Point p, Object data) {
    DropSite site = getDropSite(p);
    if (site!=null) {
      return site.acceptsDrop(p, data);
    }
    return false;
  }
  
  public void acceptDrop(Point p, Object data) {
    DropSite site = getDropSite(p);
    if (site!=null && site.acceptsDrop(p, data)) {
      site.acceptDrop(p, data);
    }
  }

}
