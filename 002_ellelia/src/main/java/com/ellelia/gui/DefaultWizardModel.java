package com.ellelia.gui;

import java.util.Vector;

/**
 * A wizard model that starts at a given state. A next model may be chained: finishing then
 * hands the reached state on to it.
 */
public class DefaultWizardModel extends WizardModel {
  private static final int DEFAULT_WIDTH = 600;
  private static final int DEFAULT_HEIGHT = 450;

  protected WizardModel nextModel;

  public DefaultWizardModel(WizardModelState firstState) {
    Vector<WizardModelState> states = new Vector<WizardModelState>();
    states.add(firstState);
    initialize(states);
  }

  public void setNextModel(WizardModel nextModel) {
    this.nextModel = nextModel;
  }

  public WizardModel getNextModel() {
    return nextModel;
  }

  /**
   * Finishes the current state. With a next model, the state reached here becomes its current
   * state and that model finishes.
   */
  public void finish() {
    if (nextModel != null && nextModel.getCurrentState() != null
        && isReachedFromNextModel(currentState)) {
      nextModel.setCurrentState(currentState);
      nextModel.finish();
    } else {
      currentState.finish();
    }
  }

  /** Whether the state lies on a path that passes the first state of the next model. */
  private boolean isReachedFromNextModel(WizardModelState state) {
    WizardModelState first = nextModel.getWizardModelStates() == null ? null
        : nextModel.getWizardModelStates().isEmpty() ? null : nextModel.getWizardModelStates().firstElement();
    for (WizardModelState s = state; s != null; s = s.getBack()) {
      if (s == first) {
        return true;
      }
    }
    return false;
  }

  public int getPreferredWidth() {
    return (nextModel != null) ? Math.max(DEFAULT_WIDTH, nextModel.getPreferredWidth()) : DEFAULT_WIDTH;
  }

  public int getPreferredHeight() {
    return (nextModel != null) ? Math.max(DEFAULT_HEIGHT, nextModel.getPreferredHeight()) : DEFAULT_HEIGHT;
  }

  protected String getHelpFile() {
    return (nextModel != null) ? nextModel.getHelpFile() : super.getHelpFile();
  }
}
