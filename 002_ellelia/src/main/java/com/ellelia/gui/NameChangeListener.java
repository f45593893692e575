package com.ellelia.gui;

import java.util.EventListener;

/**
 * Notified when a name changes.
 */
public interface NameChangeListener extends EventListener {
  void nameChanged(String newName);
}
