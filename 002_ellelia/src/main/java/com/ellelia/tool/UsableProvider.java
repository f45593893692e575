package com.ellelia.tool;

/**
 * A view (tree, panel) whose selection can be used as a tool input.
 */
public interface UsableProvider {

  /**
   * Returns the selected item as a usable, or null if nothing usable is selected.
   */
  public Usable getSelectedUsable();
}
