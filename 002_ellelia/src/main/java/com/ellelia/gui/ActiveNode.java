package com.ellelia.gui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import javax.swing.event.TreeSelectionEvent;

/**
 * A tree node, or the object of one, that reacts to the user in an ActiveTree.
 */
public interface ActiveNode {
  /**
   * Shows the popup menu of the node.
   */
  void doPopup(Component invoker, MouseEvent event);

  /**
   * Called on a double click.
   */
  void doActivate();

  /**
   * Called when the node is selected.
   */
  void doSelect(TreeSelectionEvent e);
}
