package com.ellelia.gui;


/**
 * A wizard state after which the wizard can only finish.
 */
public class TerminalWizardState extends WizardModelState {
}
