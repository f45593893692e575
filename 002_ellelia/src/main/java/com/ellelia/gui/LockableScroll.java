package com.ellelia.gui;


/**
 * A scroll pane whose scrolling can be locked.
 */
public class LockableScroll extends javax.swing.JScrollPane {
}
