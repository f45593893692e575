package com.ellelia.util;

/**
 * Wraps a named object (for example in a tree node) and hands it out.
 */
public interface NamedObjectWrapper {

  NamedObject getNamedObject();
}
