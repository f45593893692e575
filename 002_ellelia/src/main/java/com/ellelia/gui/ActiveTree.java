package com.ellelia.gui;


/**
 * A tree whose nodes react to the user.
 */
public class ActiveTree extends javax.swing.JTree {
}
