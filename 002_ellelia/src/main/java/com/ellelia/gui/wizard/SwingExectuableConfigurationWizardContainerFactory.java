/*
 * Creates an ExecutableConfigurationWizardPanel when the state is an
 * ExecutableConfigurationWizardState; otherwise it returns null so that a chained factory can
 * handle the state.
 */
package com.ellelia.gui.wizard;

import com.ellelia.gui.ExecutableConfigurationWizardPanel;
import com.ellelia.gui.ExecutableConfigurationWizardState;
import com.ellelia.gui.WizardModelState;

public class SwingExectuableConfigurationWizardContainerFactory implements WizardContainerFactory {
  public WizardContainer createContainer(WizardModelState state) {
    if (state instanceof ExecutableConfigurationWizardState) {
      return new ExecutableConfigurationWizardPanel((ExecutableConfigurationWizardState)state);
    }
    return null;
  }
}
