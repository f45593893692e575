package com.ellelia.gui;


/**
 * Holds ApplyListeners.
 */
public interface ApplyListenerContainer {
}
