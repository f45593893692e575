package com.ellelia.gui;


/**
 * Provides a description for a wizard page.
 */
public interface WizardDescriptionProvider {
}
