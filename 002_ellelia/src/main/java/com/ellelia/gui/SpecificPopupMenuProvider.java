package com.ellelia.gui;

import javax.swing.MenuElement;

/**
 * Adds the popup menu items specific to an object.
 */
public interface SpecificPopupMenuProvider {
  void addSpecificPopupMenuItems(MenuElement menu);
}
