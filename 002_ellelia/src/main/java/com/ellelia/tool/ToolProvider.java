package com.ellelia.tool;

import java.util.Iterator;

/**
 * Something (such as a test) that can list the tools visible from it.
 */
public interface ToolProvider {

  /**
   * Returns every tool available in this scope.
   */
  public Iterator<Tool> getAllToolsInScope();
}
