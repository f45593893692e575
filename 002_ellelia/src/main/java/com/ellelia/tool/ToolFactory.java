package com.ellelia.tool;

/**
 * Makes new tools, for example for a tool control that replaces its tool.
 */
public interface ToolFactory {

  /**
   * Returns a newly created tool.
   */
  public Tool getNewTool();
}
