package com.ellelia.swing;


/**
 * A panel that fits the width of its viewport.
 */
public class ScrollablePanel extends javax.swing.JPanel implements javax.swing.Scrollable {
}
