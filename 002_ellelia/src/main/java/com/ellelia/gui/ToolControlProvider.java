package com.ellelia.gui;


/**
 * Provides a ToolControl.
 */
public interface ToolControlProvider {
}
