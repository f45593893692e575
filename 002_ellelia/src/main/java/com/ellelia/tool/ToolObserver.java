package com.ellelia.tool;

import java.util.Observer;

/**
 * An observer of one tool: it adds itself to the tool when created and
 * leaves it again on {@link #remove()}.
 */
public abstract class ToolObserver implements Observer {

  protected final Tool tool;

  public ToolObserver(Tool tool) {
    this.tool = tool;
    tool.addObserver(this);
  }

  public Tool getTool() {
    return tool;
  }

  /**
   * Stops observing the tool.
   */
  public void remove() {
    tool.deleteObserver(this);
  }
}
