package com.ellelia.gui;


/**
 * A viewport that paints a gradient background.
 */
public class GradientViewport extends javax.swing.JViewport {
}
