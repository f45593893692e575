package com.ellelia.gui;


/**
 * A modal dialog.
 */
public class ModalDialog extends javax.swing.JDialog {
}
