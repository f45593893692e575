package com.ellelia.util;

/**
 * A {@link Branch} that can be moved under another parent, for instance when it is added to,
 * copied into or read back into a tree.
 */
public interface RelocatableBranch extends Branch {

  /**
   * Makes <code>parent</code> the branch that holds this one.
   */
  void setParentBranch(Branch parent);
}
