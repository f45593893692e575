package com.ellelia.gui;


/**
 * A ControlDialog for a tree node.
 */
public class TreeControlDialog extends ControlDialog {
}
