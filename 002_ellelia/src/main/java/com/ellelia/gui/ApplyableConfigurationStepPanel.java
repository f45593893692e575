package com.ellelia.gui;


/**
 * A wizard step showing an ApplyableConfiguration.
 */
public class ApplyableConfigurationStepPanel extends WizardPanel {
}
