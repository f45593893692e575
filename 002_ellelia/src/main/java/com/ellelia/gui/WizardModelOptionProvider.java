package com.ellelia.gui;


/**
 * Provides options for a wizard model.
 */
public interface WizardModelOptionProvider {
}
