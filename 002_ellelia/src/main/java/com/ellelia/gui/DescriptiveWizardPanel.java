package com.ellelia.gui;


/**
 * A wizard panel with descriptions.
 */
public class DescriptiveWizardPanel extends WizardPanel {
}
