package com.ellelia.gui;


/**
 * A panel with a help page.
 */
public class HelpfulPanel extends javax.swing.JPanel {
}
