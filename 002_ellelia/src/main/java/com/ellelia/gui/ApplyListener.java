package com.ellelia.gui;


/**
 * Notified when changes are applied.
 */
public interface ApplyListener extends java.util.EventListener {
}
