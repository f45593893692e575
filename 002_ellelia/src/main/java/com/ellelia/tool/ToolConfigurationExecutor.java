package com.ellelia.tool;

/**
 * Something (found among a tool's parent branches) that lets the user
 * configure a tool.
 */
public interface ToolConfigurationExecutor {

  /**
   * Configures the given tool.
   */
  public void configure(Tool tool);
}
