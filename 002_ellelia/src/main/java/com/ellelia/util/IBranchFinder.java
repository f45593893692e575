package com.ellelia.util;

/**
 * Finds the branch of a given class above a branch, in place of the plain walk up the parents
 * (see {@link BranchUtil#getBranch(Branch, Class)}).
 */
public interface IBranchFinder {

  /**
   * @return whether this finder handles searches for class <code>c</code>
   */
  boolean isApplicable(Class<?> c);

  /**
   * @return <code>b</code> or the branch above it that is an instance of <code>c</code>, or
   * <code>null</code>
   */
  Branch getBranch(Branch b, Class<?> c);
}
