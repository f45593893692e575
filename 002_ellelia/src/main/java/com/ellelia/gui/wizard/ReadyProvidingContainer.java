package com.ellelia.gui.wizard;

/**
 * A wizard container that says whether the user may go on.
 */
public interface ReadyProvidingContainer extends WizardContainer {
  boolean isReady();
}
