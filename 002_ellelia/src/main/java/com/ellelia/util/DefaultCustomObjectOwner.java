package com.ellelia.util;

/**
 * A branch that holds the default {@link DefaultCustomObject}s the objects below it fall back
 * to.
 */
public interface DefaultCustomObjectOwner extends Branch {

  /**
   * @return the default object of class <code>c</code>, or <code>null</code>
   */
  DefaultCustomObject getDefaultCustomObject(Class<?> c);

  /**
   * @return the owner whose defaults this owner falls back to, or <code>null</code>
   */
  DefaultCustomObjectOwner getParentOwner();
}
