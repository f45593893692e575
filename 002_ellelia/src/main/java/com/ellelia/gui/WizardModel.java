package com.ellelia.gui;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Serves as the data model for a WizardDialog.
 */
public abstract class WizardModel
  extends WizardChangeListenerCollection {
  protected Vector<WizardModelState> wizardModelStates;
  protected WizardModelState currentState;

  /**
   * The vector must not be empty, because element 0 becomes the current state. Listeners are
   * registered after the selection, so selecting that first state notifies no one.
   */
  protected void initialize(Vector<WizardModelState> wizardModelStates) {
    this.wizardModelStates = wizardModelStates;
    selectState(0);
    this.registerListeners(wizardModelStates);
  }

  /**
   * Registers this component as a WizardChangeListener and as the WizardModel
   * for the given WizardModelStates.
   */
  protected void registerListeners(List<? extends WizardModelState> wizardModelStates) {
    // Walks the whole next-state graph recursively. A cycle among next states would recurse
    // without end. A state reachable along several paths gets addChangeListener once per path.
    Iterator<? extends WizardModelState> iterator = wizardModelStates.iterator();
    while (iterator.hasNext()) {
      WizardModelState wizardModelState = iterator.next();
      // if a WizardModel has not already called setWizardModel on the
      // WizardModelState, do it
      if (wizardModelState.getWizardModel() == null) {
        wizardModelState.setWizardModel(this);
      }

      wizardModelState.addChangeListener(this);
      registerListeners(wizardModelState.getNextStates());
    }
  }

  protected void selectState(int index) {
    currentState = wizardModelStates.elementAt(index);
  }

  public Vector<WizardModelState> getWizardModelStates() {
    return wizardModelStates;
  }

  public WizardModelState getCurrentState() {
    return currentState;
  }

  public boolean canFinish() {
    return currentState.canFinish();
  }

  public boolean hasPrevious() {
    return this.currentState.hasPrevious();
  }

  public boolean hasNext() {
    return this.currentState.hasNext();
  }

  /**
   * At the first state this does nothing and notifies no listeners.
   */
  public void back() {
    if (hasPrevious()) {
      decrement();
      alertListeners();
    }
  }

  public boolean preNext() {
    return this.currentState.preNext();
  }

  /**
   * preNext is asked only when a next state exists, and it can veto the move. Listeners hear about
   * it only when the state really changes.
   */
  public boolean next() {
    if (hasNext() && preNext()) {
      increment();
      alertListeners();

      return true;
    }

    return false;
  }

  protected void decrement() {
    currentState = currentState.getBack();
  }

  protected void increment() {
    currentState = currentState.getNext();
  }

  public abstract void finish();

  /**
   * Get the preferred width of this wizard.
   */
  public abstract int getPreferredWidth();

  /**
   * Get the preferred height of this wizard.
   */
  public abstract int getPreferredHeight();

  public void cancel() {
    currentState.cancel();
  }

  /**
   * Overrides currentState without calling next(). Use this method carefully,
   * as it can screw up your model.
   */
  public void setCurrentState(WizardModelState currentState) {
    this.currentState = currentState;
  }

  protected String getHelpFile() {
    return null;
  }

  protected int indexOf(WizardModelState state) {
    return wizardModelStates.indexOf(state);
  }

}
