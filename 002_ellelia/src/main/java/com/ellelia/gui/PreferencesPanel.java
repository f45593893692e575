package com.ellelia.gui;


/**
 * A panel of preferences.
 */
public class PreferencesPanel extends javax.swing.JPanel {
}
