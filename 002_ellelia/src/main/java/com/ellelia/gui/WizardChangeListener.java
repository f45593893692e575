package com.ellelia.gui;


/**
 * Notified when a wizard panel or state changes.
 */
public interface WizardChangeListener extends java.util.EventListener {
}
