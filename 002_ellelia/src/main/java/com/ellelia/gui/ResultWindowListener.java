package com.ellelia.gui;


/**
 * Notified when result windows are added or removed.
 */
public interface ResultWindowListener extends java.util.EventListener {
}
