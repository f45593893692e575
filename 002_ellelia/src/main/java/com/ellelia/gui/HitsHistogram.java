package com.ellelia.gui;


/**
 * A histogram of hits.
 */
public class HitsHistogram extends javax.swing.JPanel {
}
