package com.ellelia.util;

/**
 * An object that can tell whether it changed since it was last loaded or saved (see
 * {@link DirtyStatus}).
 */
public interface DirtyCheckable {

  boolean isDirty();
}
