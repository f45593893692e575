package com.ellelia.gui;


/**
 * A panel of a tool set.
 */
public class ToolSetPanel extends ToolTreePanel {
}
