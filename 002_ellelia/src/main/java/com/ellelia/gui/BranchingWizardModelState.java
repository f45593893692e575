package com.ellelia.gui;


/**
 * A wizard state whose next state is chosen by the user.
 */
public abstract class BranchingWizardModelState extends WizardModelState {
}
