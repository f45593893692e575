/*
 * Maps a SelectableListWizardState to a new SelectableListPanel; any other state yields null so
 * that another factory can be tried.
 */
package com.ellelia.gui.wizard;

import com.ellelia.gui.WizardModelState;

public class AddOutputWizardContainerFactory implements WizardContainerFactory {
  public WizardContainer createContainer(WizardModelState state) {
    if (state instanceof SelectableListWizardState) {
      return new SelectableListPanel((SelectableListWizardState)state);
    } else {
      return null;
    }
  }
}
