package com.ellelia.swing;


/**
 * An action listener with a name.
 */
public abstract class NamedActionListener implements java.awt.event.ActionListener {
}
