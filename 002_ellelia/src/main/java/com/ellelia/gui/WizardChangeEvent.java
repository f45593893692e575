package com.ellelia.gui;


/**
 * Tells WizardChangeListeners that a wizard panel or state changed.
 */
public class WizardChangeEvent extends java.util.EventObject {
}
