package com.ellelia.gui;

import java.util.EventListener;

/**
 * Notified when OK is pressed.
 */
public interface OkListener extends EventListener {
  /**
   * Called after OK, with the object the dialog provides (or null).
   */
  void onOk(Object okObject);
}
