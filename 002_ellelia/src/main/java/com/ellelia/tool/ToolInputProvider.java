package com.ellelia.tool;

/**
 * Gives a tool the input it should run on when none was selected, for
 * example by asking the user.
 */
public interface ToolInputProvider {

  /**
   * Returns the input for the given tool, or null if there is none.
   */
  public Usable getInput(Tool tool);
}
