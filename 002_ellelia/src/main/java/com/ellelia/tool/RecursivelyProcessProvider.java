package com.ellelia.tool;

/**
 * An input that says whether the nested items of its batch are processed
 * recursively.
 */
public interface RecursivelyProcessProvider {

  /**
   * Returns true if nested items are processed recursively.
   */
  public boolean getRecursivelyProcess();
}
