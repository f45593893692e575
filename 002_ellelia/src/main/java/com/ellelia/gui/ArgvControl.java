package com.ellelia.gui;


/**
 * Edits command line arguments.
 */
public class ArgvControl extends javax.swing.JPanel {
}
