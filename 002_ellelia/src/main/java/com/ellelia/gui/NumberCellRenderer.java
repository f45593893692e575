package com.ellelia.gui;


/**
 * A table renderer for numbers.
 */
public class NumberCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
