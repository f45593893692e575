package com.ellelia.util;

/**
 * Holds the default {@link DefaultCustomObject}s that objects of its subtree fall back to.
 */
public interface DefaultCustomObjectOwner {

  /**
   * @return the default object of class <code>c</code>, or <code>null</code>
   */
  DefaultCustomObject getDefaultCustomObject(Class<?> c);

  /**
   * @return the owner whose defaults this owner falls back to, or <code>null</code>
   */
  DefaultCustomObjectOwner getParentOwner();
}
