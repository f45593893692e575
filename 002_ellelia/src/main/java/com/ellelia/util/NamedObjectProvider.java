package com.ellelia.util;

import java.util.Iterator;

/**
 * Provides a set of named objects, for instance to check that a new name is unique.
 */
public interface NamedObjectProvider {

  Iterator<? extends NamedObject> getNamedObjects();
}
