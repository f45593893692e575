package com.ellelia.gui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Creates the tree nodes that show objects (such as HTML nodes or site items) in a tree.
 */
public interface AdaptorFactory {
  /**
   * The node that shows the object, or null when it is not shown.
   */
  DefaultMutableTreeNode create(Object obj);
}
