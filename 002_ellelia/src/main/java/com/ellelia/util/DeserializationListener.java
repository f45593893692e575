package com.ellelia.util;

/**
 * Told about each object that is created while a stream is read.
 */
public interface DeserializationListener {

  void createdObject(Object o);
}
