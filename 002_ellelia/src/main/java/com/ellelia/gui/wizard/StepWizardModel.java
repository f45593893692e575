package com.ellelia.gui.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;

/**
 * A wizard model whose states are steps in a fixed order. The wizard dialog shows the steps as
 * a list beside the current one, and the user may move to any step; finishing finishes every
 * step in order.
 */
public abstract class StepWizardModel extends WizardModel {
  private static final int DEFAULT_WIDTH = 640;
  private static final int DEFAULT_HEIGHT = 480;

  protected int currentIndex() {
    return indexOf(currentState);
  }

  public boolean hasPrevious() {
    return currentIndex() > 0;
  }

  public boolean hasNext() {
    int index = currentIndex();
    return index >= 0 && index < wizardModelStates.size() - 1;
  }

  protected void decrement() {
    int index = currentIndex();
    if (index > 0) {
      currentState = wizardModelStates.elementAt(index - 1);
    }
  }

  protected void increment() {
    int index = currentIndex();
    if (index >= 0 && index < wizardModelStates.size() - 1) {
      currentState = wizardModelStates.elementAt(index + 1);
    }
  }

  /** The wizard can finish when every step can. */
  public boolean canFinish() {
    for (WizardModelState state : wizardModelStates) {
      if (!state.canFinish()) {
        return false;
      }
    }
    return true;
  }

  /** Finishes every step, first to last. */
  public void finish() {
    for (WizardModelState state : wizardModelStates) {
      state.finish();
    }
  }

  /** Cancels every step. */
  public void cancel() {
    for (WizardModelState state : wizardModelStates) {
      state.cancel();
    }
  }

  public int getPreferredWidth() {
    return DEFAULT_WIDTH;
  }

  public int getPreferredHeight() {
    return DEFAULT_HEIGHT;
  }
}
