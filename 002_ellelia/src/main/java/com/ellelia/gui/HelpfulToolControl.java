package com.ellelia.gui;


/**
 * A ToolControl with a help page.
 */
public class HelpfulToolControl extends ToolControl {
}
