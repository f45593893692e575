package com.ellelia.gui;

/**
 * Decides how a wizard dialog lays out a state.
 */
public interface WizardLayout {
  boolean useDefaultLayout(WizardModelState state);

  boolean displayBorder(WizardModelState state);
}
