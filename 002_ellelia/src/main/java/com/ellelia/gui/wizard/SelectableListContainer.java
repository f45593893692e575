package com.ellelia.gui.wizard;

/**
 * A wizard container showing a list from which the user selects one item.
 */
public interface SelectableListContainer extends WizardContainer {
  /**
   * The selected item, or null.
   */
  Object getSelectedItem();
}
