package com.ellelia.print;


/**
 * Shows a print preview.
 */
public class PrintPreviewDialog extends javax.swing.JDialog {
}
