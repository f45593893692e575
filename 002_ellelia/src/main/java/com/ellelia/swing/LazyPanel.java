package com.ellelia.swing;


/**
 * A panel that builds its contents when first shown.
 */
public abstract class LazyPanel extends javax.swing.JPanel {
}
