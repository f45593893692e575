package com.ellelia.gui;


/**
 * A branching wizard state with a name and description.
 */
public class DeprecatedDefaultBranchingWizardState extends BranchingWizardModelState {
}
