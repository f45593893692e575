package com.ellelia.gui;

import java.util.EventListener;

/**
 * Notified when changes are applied.
 */
public interface ApplyListener extends EventListener {
  void applyPerformed();
}
