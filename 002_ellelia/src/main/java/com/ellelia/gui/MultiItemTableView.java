package com.ellelia.gui;


/**
 * A table of several items.
 */
public abstract class MultiItemTableView extends javax.swing.JPanel {
}
