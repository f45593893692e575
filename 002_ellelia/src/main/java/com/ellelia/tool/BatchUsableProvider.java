package com.ellelia.tool;

/**
 * An input that supplies a batch of items for a tool to run on.
 */
public interface BatchUsableProvider {

  /**
   * Returns the batch, or null if there is none.
   */
  public BatchUsable getBatchUsable();
}
