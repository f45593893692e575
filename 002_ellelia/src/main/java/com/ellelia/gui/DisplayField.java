package com.ellelia.gui;


/**
 * A text field that only displays.
 */
public class DisplayField extends javax.swing.JTextField {
}
