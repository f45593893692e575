package com.ellelia.tool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Wraps an action so that it is applied to a given item: a tool action runs
 * its tool on the item, any other action receives a {@link ToolUsableEvent}
 * carrying the item.
 */
public class ToolUsableAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  private final Action action;
  private final Usable usable;

  /**
   * @param action the action to apply
   * @param usable the item it is applied to
   * @param copyValues if true, the name, icon and tool tip of the action are
   *        shown for this one
   */
  public ToolUsableAction(Action action, Usable usable, boolean copyValues) {
    this.action = action;
    this.usable = usable;
    if (copyValues) {
      putValue(NAME, action.getValue(NAME) != null ? action.getValue(NAME) : action.toString());
      putValue(SMALL_ICON, action.getValue(SMALL_ICON));
      putValue(SHORT_DESCRIPTION, action.getValue(SHORT_DESCRIPTION));
    }
    setEnabled(action.isEnabled());
  }

  public Action getAction() {
    return action;
  }

  public Usable getUsable() {
    return usable;
  }

  public void actionPerformed(ActionEvent e) {
    if (action instanceof ToolAction) {
      ((ToolAction) action).acceptDrop(null, usable);
    } else {
      action.actionPerformed(new ToolUsableEvent(e.getSource(), e.getID(), e.getActionCommand(), usable));
    }
  }

  public String toString() {
    return action.toString();
  }
}
