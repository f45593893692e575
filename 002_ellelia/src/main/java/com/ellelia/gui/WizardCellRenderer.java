package com.ellelia.gui;


/**
 * A list renderer for wizard states.
 */
public class WizardCellRenderer extends javax.swing.DefaultListCellRenderer {
}
