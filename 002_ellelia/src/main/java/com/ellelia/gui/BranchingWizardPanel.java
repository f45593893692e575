package com.ellelia.gui;


/**
 * A wizard panel for a branching state.
 */
public class BranchingWizardPanel extends WizardPanel {
}
