package com.ellelia.util;

/**
 * Looks up the value of a named variable, in the context of a branch of the object tree.
 */
public interface VariableResolver {

  /**
   * @return the value of the variable <code>name</code> seen from <code>branch</code>, or
   * <code>null</code> if this resolver does not know it
   */
  Object getValue(String name, Branch branch);
}
