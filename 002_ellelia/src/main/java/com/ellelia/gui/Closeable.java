package com.ellelia.gui;

/**
 * Something that can be closed.
 */
public interface Closeable {
  String getCloseableName();

  void close();
}
