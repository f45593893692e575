package com.ellelia.gui;

/**
 * A wizard state whose next state is chosen by the user from its next states. The container
 * that shows the choices registers itself as the WizardStateProvider.
 */
public abstract class BranchingWizardModelState extends WizardModelState {
  protected WizardStateProvider provider;

  public BranchingWizardModelState() {
    super();
  }

  public BranchingWizardModelState(WizardModelState previousState) {
    super(previousState);
  }

  public void setWizardStateProvider(WizardStateProvider provider) {
    this.provider = provider;
  }

  public WizardStateProvider getWizardStateProvider() {
    return provider;
  }

  /** The chosen next state, or null while nothing is chosen. */
  public WizardModelState getSelectedState() {
    return (provider == null) ? null : provider.getSelectedState();
  }

  public void addWizardState(WizardModelState state) {
    nextStates.add(state);
    state.setPreviousState(this);
  }

  public void addWizardState(int index, WizardModelState state) {
    nextStates.add(index, state);
    state.setPreviousState(this);
  }

  public void addWizardStates(java.util.Vector<? extends WizardModelState> states) {
    for (WizardModelState state : states) {
      addWizardState(state);
    }
  }

  /** The chosen state can be entered unless it is disabled or can only finish. */
  public boolean hasNext() {
    WizardModelState selected = getSelectedState();
    return selected != null && selected.isEnabled() && !selected.isFinishOnly();
  }

  public WizardModelState getNext() {
    return getSelectedState();
  }

  /** Finishing is possible when the chosen state can only finish. */
  public boolean canFinish() {
    WizardModelState selected = getSelectedState();
    return selected != null && selected.isEnabled() && selected.isFinishOnly();
  }

  /** Finishes the chosen finish-only state. */
  public void finish() {
    WizardModelState selected = getSelectedState();
    if (selected != null && selected.isFinishOnly()) {
      selected.setPreviousState(this);
      selected.finish();
    }
  }

  public String getHelpContextId() {
    return WizardHelpContextConstants.SELECT_WIZARD_CONTEXT_ID;
  }
}
