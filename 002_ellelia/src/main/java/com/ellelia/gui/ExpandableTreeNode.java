package com.ellelia.gui;


/**
 * A tree node whose children are made when it expands.
 */
public interface ExpandableTreeNode {
}
