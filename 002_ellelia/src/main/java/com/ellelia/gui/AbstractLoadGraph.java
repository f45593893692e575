package com.ellelia.gui;


/**
 * A graph of load.
 */
public abstract class AbstractLoadGraph extends javax.swing.JPanel {
}
