package com.ellelia.gui;


/**
 * A branching wizard state with a fixed list of next states.
 */
public class DefaultBranchingWizardState extends BranchingWizardModelState {
}
