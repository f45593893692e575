package com.ellelia.gui;


/**
 * Chooses a time.
 */
public class TimeChooser extends javax.swing.JPanel {
}
