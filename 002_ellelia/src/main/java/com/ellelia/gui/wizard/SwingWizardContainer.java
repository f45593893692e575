package com.ellelia.gui.wizard;


/**
 * A wizard container made of a Swing component.
 */
public interface SwingWizardContainer extends WizardContainer {
}
