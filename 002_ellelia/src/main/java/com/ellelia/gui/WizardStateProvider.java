package com.ellelia.gui;


/**
 * Provides the first state of a wizard.
 */
public interface WizardStateProvider {
}
