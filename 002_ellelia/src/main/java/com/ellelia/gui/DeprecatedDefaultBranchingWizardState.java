/*
 * Lets the user pick one of several child states in a selection panel and hands navigation to that
 * pick: whether Next or Finish is possible comes from the selected child, and finish-only children
 * are finished from here instead of being moved to. The panel exists only after createContainer,
 * so until then nothing is selected, getNext returns null, hasNext and canFinish return false and
 * finish does nothing.
 */
package com.ellelia.gui;

import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

/**
 * A branching wizard state that shows its choices in a DeprecatedBranchingWizardPanel, whatever
 * the container factory.
 */
public class DeprecatedDefaultBranchingWizardState extends WizardModelState {
  protected String name;
  protected String description;
  protected DeprecatedBranchingWizardPanel selectionPanel;

  public DeprecatedDefaultBranchingWizardState(String name) {
    this(name, "", null);
  }

  public DeprecatedDefaultBranchingWizardState(String name, String description) {
    this(name, description, null);
  }

  public DeprecatedDefaultBranchingWizardState(String name, String description, String iconName) {
    this.name = name;
    this.description = description;
    if (iconName != null) {
      setIconName(iconName);
    }
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public void addWizardState(WizardModelState state) {
    // Each child added is also linked back to this state as its previous state.
    nextStates.add(state);
    state.setPreviousState(this);
  }

  public WizardContainer createContainer(WizardContainerFactory factory) {
    // Each call builds a new panel and replaces the one that the selection is read from.
    selectionPanel = new DeprecatedBranchingWizardPanel(this);
    return selectionPanel;
  }

  private WizardModelState getSelectedState() {
    return (selectionPanel == null) ? null : selectionPanel.getSelectedState();
  }

  public boolean hasNext() {
    WizardModelState selected = getSelectedState();
    // A finish-only child can't be moved to with Next; finish() finishes it from here instead.
    return selected != null && selected.isEnabled() && !selected.isFinishOnly();
  }

  public WizardModelState getNext() {
    return getSelectedState();
  }

  public boolean canFinish() {
    WizardModelState selected = getSelectedState();
    return selected != null && selected.isEnabled() && selected.canFinish();
  }

  public void finish() {
    WizardModelState selected = getSelectedState();
    // Only a finish-only selection is finished here; for any other selection, or none, nothing
    // happens.
    if (selected != null && selected.isFinishOnly()) {
      selected.setPreviousState(this);
      selected.finish();
    }
  }

  public String getHelpContextId() {
    return WizardHelpContextConstants.SELECT_WIZARD_CONTEXT_ID;
  }
}
