package com.ellelia.gui;


/**
 * A small view of a graph.
 */
public class GraphThumbnail extends javax.swing.JPanel {
}
