package com.ellelia.gui.wizard;


/**
 * A wizard model of steps.
 */
public class StepWizardModel extends com.ellelia.gui.WizardModel {
}
