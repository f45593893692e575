package com.ellelia.swing;

import javax.swing.JPopupMenu;

/**
 * Creates the popup menu of a text component, before the clipboard items are added.
 */
public interface PopupMenuFactory {
  /**
   * Creates the menu to which the clipboard items are added.
   */
  JPopupMenu createPopupMenu();
}
