package com.ellelia.gui.wizard;


/**
 * Creates the container that shows a wizard state.
 */
public interface WizardContainerFactory {
}
