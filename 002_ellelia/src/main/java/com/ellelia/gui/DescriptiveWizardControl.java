package com.ellelia.gui;


/**
 * A wizard control with a description.
 */
public class DescriptiveWizardControl extends javax.swing.JPanel {
}
