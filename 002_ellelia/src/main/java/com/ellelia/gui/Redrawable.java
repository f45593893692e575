package com.ellelia.gui;

/**
 * A component that can be asked to redraw itself.
 */
public interface Redrawable {
  void redraw();
}
