package com.ellelia.gui;


/**
 * Notified when tools are added or removed.
 */
public interface ToolChangeListener extends java.util.EventListener {
}
