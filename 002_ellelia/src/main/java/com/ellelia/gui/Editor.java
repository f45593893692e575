package com.ellelia.gui;

import javax.swing.JMenu;

/**
 * A component that edits a document and adds items to the menu bar.
 */
public interface Editor {
  void addMenuItems(JMenu menu);
}
