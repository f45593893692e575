package com.ellelia.gui;


/**
 * A tree renderer that marks referenced nodes.
 */
public class ReferenceIndicatingRenderer extends javax.swing.tree.DefaultTreeCellRenderer {
}
