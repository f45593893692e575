package com.ellelia.gui;


/**
 * Notified of changes in a ToolControl.
 */
public interface ToolControlListener extends java.util.EventListener {
}
