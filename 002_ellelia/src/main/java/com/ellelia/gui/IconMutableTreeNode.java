package com.ellelia.gui;

/**
 * A tree node with icons.
 */
public interface IconMutableTreeNode {
  Object getUserObject();
}
