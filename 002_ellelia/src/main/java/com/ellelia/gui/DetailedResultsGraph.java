package com.ellelia.gui;


/**
 * A graph of detailed results.
 */
public class DetailedResultsGraph extends javax.swing.JPanel {
}
