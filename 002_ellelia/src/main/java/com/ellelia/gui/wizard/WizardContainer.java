package com.ellelia.gui.wizard;


/**
 * The view of a wizard state.
 */
public interface WizardContainer {
}
