package com.ellelia.gui;

/**
 * Manages the tabs of the console.
 */
public interface TabManager {
  /**
   * Removes the tab with the given key.
   */
  void removeTab(String key);
}
