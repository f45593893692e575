package com.ellelia.gui;

/**
 * Creates terminal wizard states.
 */
public interface TerminalWizardStateFactory {
  TerminalWizardState createTerminalState(String type, String description, String iconName);
}
