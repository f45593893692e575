package com.ellelia.gui;


/**
 * A wizard model that starts at a given state.
 */
public class DefaultWizardModel extends WizardModel {
}
