package com.ellelia.gui.wizard;

import com.ellelia.gui.WizardModelState;

import java.util.List;

/**
 * A wizard state that lets the user select one item of a list, shown by a
 * SelectableListContainer such as a SelectableListPanel.
 */
public abstract class SelectableListWizardState extends WizardModelState {
  private SelectableListContainer container;

  public SelectableListWizardState() {
    super();
  }

  public SelectableListWizardState(WizardModelState previousState) {
    super(previousState);
  }

  /** The items to select from. */
  public abstract List getList();

  public WizardContainer createContainer(WizardContainerFactory factory) {
    WizardContainer ret = super.createContainer(factory);
    if (ret instanceof SelectableListContainer) {
      container = (SelectableListContainer)ret;
    }
    return ret;
  }

  /** The item the user selected, or null. */
  public Object getSelectedItem() {
    return (container == null) ? null : container.getSelectedItem();
  }
}
