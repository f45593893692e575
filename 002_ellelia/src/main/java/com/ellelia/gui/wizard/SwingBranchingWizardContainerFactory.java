/*
 * Creates a BranchingWizardPanel for a BranchingWizardModelState and returns null for any other
 * state, so a composite factory falls through to its next delegate.
 */
package com.ellelia.gui.wizard;

import com.ellelia.gui.BranchingWizardModelState;
import com.ellelia.gui.BranchingWizardPanel;
import com.ellelia.gui.WizardModelState;

public class SwingBranchingWizardContainerFactory implements WizardContainerFactory {
  public WizardContainer createContainer(WizardModelState state) {
    if (state instanceof BranchingWizardModelState) {
      return new BranchingWizardPanel((BranchingWizardModelState)state);
    } else {
      return null;
    }
  }
}
