package com.ellelia.tool;

import com.ellelia.api.Context;

import java.util.Vector;

/**
 * A group of inputs that a tool is applied to, one item after another.
 */
public interface BatchUsable extends Usable {

  /**
   * Applies the tool to each item of this batch.
   *
   * @return false if the tool failed on any item
   */
  public boolean iterate(Tool tool, BatchContext batchContext, Context context)
    throws InterruptedException;

  /**
   * Returns true if this batch holds nested items.
   */
  public boolean hasNestedItems();

  /**
   * Returns true if the given usable is an item of this batch (searched in
   * nested batches too when recurse is true).
   */
  public boolean contains(ToolUsable usable, boolean recurse);

  /**
   * Returns the arguments passed to each item, or null if there are none.
   */
  public Vector<String> getArguments();
}
