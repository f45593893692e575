package com.ellelia.tool;

/**
 * A tool that makes its own kind of input when a test is created for it.
 */
public interface ToolUsableFactory {

  /**
   * Creates a new input for this tool.
   */
  public ToolUsable createToolUsable();
}
