package com.ellelia.gui;

/**
 * Something whose name changes, and which tells NameChangeListeners about it.
 */
public interface NameChanger {
  void addNameChangeListener(NameChangeListener listener);
}
