package com.ellelia.gui;


/**
 * A renderer that shortens file names.
 */
public class FileNameTruncatingCellRenderer extends javax.swing.DefaultListCellRenderer {
}
