package com.ellelia.gui.wizard;


/**
 * A wizard state that shows a selectable list.
 */
public abstract class SelectableListWizardState extends com.ellelia.gui.WizardModelState {
}
