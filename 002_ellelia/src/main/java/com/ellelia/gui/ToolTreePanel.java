package com.ellelia.gui;


/**
 * A TreePanel of tools.
 */
public abstract class ToolTreePanel extends TreePanel {
}
