package com.ellelia.gui;


/**
 * A graph of values over time.
 */
public class ProgressGraph extends javax.swing.JPanel {
}
