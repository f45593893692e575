package com.ellelia.gui;

/**
 * Something whose contents can be saved.
 */
public interface Saveable {
  boolean allowSave();

  void save();

  void saveAs();
}
