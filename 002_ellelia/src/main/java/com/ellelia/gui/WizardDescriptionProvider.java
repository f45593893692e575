package com.ellelia.gui;

import javax.swing.Icon;

/**
 * Provides the name, description and icon of a wizard choice.
 */
public interface WizardDescriptionProvider {
  String getName();

  String getDescription();

  Icon getIcon();

  boolean isEnabled();
}
