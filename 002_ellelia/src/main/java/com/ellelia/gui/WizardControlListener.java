package com.ellelia.gui;


/**
 * Notified when the buttons of a wizard are pressed.
 */
public interface WizardControlListener extends java.util.EventListener {
}
