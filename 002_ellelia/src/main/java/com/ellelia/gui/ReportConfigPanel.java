package com.ellelia.gui;


/**
 * Edits a ReportConfig.
 */
public class ReportConfigPanel extends javax.swing.JPanel {
}
