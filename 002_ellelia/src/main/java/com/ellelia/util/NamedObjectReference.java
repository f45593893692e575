package com.ellelia.util;

/**
 * Stands in a tree for a named object that lives elsewhere.
 */
public interface NamedObjectReference extends NamedObjectWrapper {

  /**
   * Brings the reference up to date with the object it refers to, in the given tree.
   */
  void refresh(com.ellelia.gui.TreePanel panel);
}
