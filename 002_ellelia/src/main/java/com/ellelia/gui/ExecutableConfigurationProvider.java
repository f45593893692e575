package com.ellelia.gui;

import com.ellelia.gui.wizard.SwingWizardContainer;

/**
 * A wizard container in which the user selects an ExecutableConfiguration.
 */
public interface ExecutableConfigurationProvider extends SwingWizardContainer {
  ExecutableConfiguration getSelectedConfiguration();
}
