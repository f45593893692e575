package com.ellelia.gui;


/**
 * A panel listing executables.
 */
public class ExecutableListPanel extends javax.swing.JPanel {
}
