package com.ellelia.gui;

/**
 * An object that shows its results in a ResultWindow.
 */
public interface ResultWindowUser {
  /**
   * The ID under which the console keeps the window, or null for a window that is not kept.
   */
  Object getResultWindowID();

  ResultWindow createResultWindow(Console console);
}
