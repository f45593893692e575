package com.ellelia.gui;


/**
 * A label of several lines.
 */
public class MultilineLabel extends javax.swing.JTextArea {
}
