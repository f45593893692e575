package com.ellelia.gui;


/**
 * A panel that paints a gradient background.
 */
public class GradientPanel extends javax.swing.JPanel {
}
