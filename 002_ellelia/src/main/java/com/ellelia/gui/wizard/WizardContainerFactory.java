package com.ellelia.gui.wizard;

import com.ellelia.gui.WizardModelState;

/**
 * Creates the container that shows a wizard state.
 */
public interface WizardContainerFactory {
  WizardContainer createContainer(WizardModelState state);
}
