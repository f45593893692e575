package com.ellelia.tool;

/**
 * A tool input that can supply a batch of items for a tool to run on.
 */
public interface BatchUsableProvider {

  /**
   * Returns the batch, or null if the input holds none.
   */
  public BatchUsable getBatchUsable();

  /**
   * Returns the input item that supplies the batch.
   */
  public ToolUsable getBatchUsableProvider();
}
