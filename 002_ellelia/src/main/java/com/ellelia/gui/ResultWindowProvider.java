package com.ellelia.gui;

/**
 * Provides a ResultWindow.
 */
public interface ResultWindowProvider {
  ResultWindow getResultWindow();
}
