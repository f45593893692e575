package com.ellelia.gui;


/**
 * The legend of a graph.
 */
public class Legend extends javax.swing.JPanel {
}
