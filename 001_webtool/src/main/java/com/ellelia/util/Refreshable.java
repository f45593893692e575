package com.ellelia.util;

/**
 * An object that brings itself up to date with the named objects it refers to.
 */
public interface Refreshable {

  void refresh(NamedObjectProvider provider);
}
