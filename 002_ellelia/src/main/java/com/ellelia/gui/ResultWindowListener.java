package com.ellelia.gui;

import java.util.EventListener;

/**
 * Notified when a result window is closed.
 */
public interface ResultWindowListener extends EventListener {
  void windowClosing(ResultWindow window);
}
