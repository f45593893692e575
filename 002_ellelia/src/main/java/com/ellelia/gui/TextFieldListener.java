package com.ellelia.gui;


/**
 * Notified when the text of a TextFieldPanel changes.
 */
public interface TextFieldListener extends java.util.EventListener {
}
