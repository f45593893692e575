package com.ellelia.gui;


/**
 * A list renderer that shows icons.
 */
public class IconListCellRenderer extends javax.swing.DefaultListCellRenderer {
}
