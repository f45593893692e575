package com.ellelia.gui;


/**
 * A text area for notes.
 */
public class NoteTextArea extends javax.swing.JTextArea {
}
