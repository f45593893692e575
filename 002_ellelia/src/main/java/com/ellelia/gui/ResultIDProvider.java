package com.ellelia.gui;

/**
 * Provides the ID of the ResultWindow of an object.
 */
public interface ResultIDProvider {
  /**
   * The ID under which the console keeps the window, or null for a window that is not kept.
   */
  Object getResultWindowID();
}
