/*
 * Holds one ToolUsable given at construction and returns it unchanged; toString delegates to that
 * usable's own text.
 */
package com.ellelia.tool;

/**
 * Simple wrapper for a tool usable.
 */
public class ToolInputWrapper implements IToolInputWrapper {

  private ToolUsable _usable;

  public ToolInputWrapper(ToolUsable usable) {
    _usable = usable;
  }

  @Override
  public ToolUsable getToolUsable() {
    return _usable;
  }

  @Override
  public String toString() {
    return _usable.toString();
  }

}
