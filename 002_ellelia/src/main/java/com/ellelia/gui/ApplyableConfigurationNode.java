package com.ellelia.gui;


/**
 * A tree node holding an ApplyableConfiguration.
 */
public class ApplyableConfigurationNode extends javax.swing.tree.DefaultMutableTreeNode {
}
