package com.ellelia.gui;


/**
 * Shows descriptions.
 */
public class DescriptionsPanel extends javax.swing.JPanel {
}
