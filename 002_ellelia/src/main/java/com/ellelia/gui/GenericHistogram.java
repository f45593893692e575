package com.ellelia.gui;


/**
 * A histogram.
 */
public class GenericHistogram extends javax.swing.JPanel {
}
