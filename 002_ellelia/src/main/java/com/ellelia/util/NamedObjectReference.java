package com.ellelia.util;

/**
 * Stands in a tree for a named object that lives elsewhere, and finds it again by name.
 */
public interface NamedObjectReference extends NamedObjectWrapper {

  /**
   * Looks the referenced object up again among those of <code>provider</code>.
   */
  void refresh(NamedObjectProvider provider);
}
