package com.ellelia.gui;

import java.util.EventListener;

/**
 * Notified when a legend entry is changed.
 */
public interface LegendListener extends EventListener {
  /**
   * @return whether the change was taken
   */
  boolean legendStateChanged();
}
