package com.ellelia.util;

/**
 * A node in the program's object tree. Every branch knows the branch that holds it, so code can
 * walk up the tree (see {@link BranchUtil}) to find the project, preferences or other owners.
 */
public interface Branch {

  /**
   * @return the branch that holds this one, or <code>null</code> at the top of the tree.
   */
  Branch getParentBranch();
}
