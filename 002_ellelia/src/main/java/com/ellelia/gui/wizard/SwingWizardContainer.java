package com.ellelia.gui.wizard;

import java.awt.Component;

/**
 * A wizard container made of a Swing component.
 */
public interface SwingWizardContainer extends WizardContainer {
  Component getComponent();
}
