package com.ellelia.gui;


/**
 * A pie chart.
 */
public class PieChart extends javax.swing.JPanel {
}
