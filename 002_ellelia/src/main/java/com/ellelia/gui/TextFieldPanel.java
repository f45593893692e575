package com.ellelia.gui;


/**
 * A labelled text field.
 */
public class TextFieldPanel extends javax.swing.JPanel {
}
