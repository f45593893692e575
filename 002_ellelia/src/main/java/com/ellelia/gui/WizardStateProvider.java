package com.ellelia.gui;

/**
 * Provides the wizard state selected by the user.
 */
public interface WizardStateProvider {
  WizardModelState getSelectedState();
}
