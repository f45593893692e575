package com.ellelia.util;

/**
 * An object with a name that the user sees and may change.
 */
public interface NamedObject {

  String getName();

  void setName(String name);
}
