package com.ellelia.gui;


/**
 * Notified when a name changes.
 */
public interface NameChangeListener extends java.util.EventListener {
}
