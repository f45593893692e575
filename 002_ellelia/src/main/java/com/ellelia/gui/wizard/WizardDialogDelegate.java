package com.ellelia.gui.wizard;


/**
 * The part of a wizard dialog that differs between wizards.
 */
public interface WizardDialogDelegate {
}
