package com.ellelia.gui;

import java.util.EventListener;

/**
 * Notified when the values of a ToolControl become valid or invalid.
 */
public interface ToolControlListener extends EventListener {
  void isValid(boolean valid);
}
