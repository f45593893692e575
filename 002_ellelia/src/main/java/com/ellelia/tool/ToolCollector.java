package com.ellelia.tool;

/**
 * Something that collects tools (a combined tool, a tool panel) and decides
 * which tools may be added to it.
 */
public interface ToolCollector {

  /**
   * Returns true if the given tool may be added to this collector.
   */
  public boolean allowsTool(Tool tool);
}
