package com.ellelia.gui;


/**
 * A tree node that tools can use.
 */
public abstract class ToolUsableTreeNode extends ActiveMutableTreeNode {
}
