package com.ellelia.gui;


/**
 * Notified when OK is pressed.
 */
public interface OkListener extends java.util.EventListener {
}
