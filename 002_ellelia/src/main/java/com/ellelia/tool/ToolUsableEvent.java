package com.ellelia.tool;

import java.awt.event.ActionEvent;

/**
 * An action event that carries the item (usable) the action is applied to,
 * for example the node a context menu was opened on.
 */
public class ToolUsableEvent extends ActionEvent {

  private static final long serialVersionUID = 1L;

  private final Usable item;

  public ToolUsableEvent(Object source, int id, String command, Usable item) {
    super(source, id, command);
    this.item = item;
  }

  /**
   * Returns the item the action is applied to.
   */
  public Usable getItem() {
    return item;
  }
}
