/*
 * A base Swing panel for one wizard page that is also its own page container. It holds a private
 * listener collection, re-broadcasts any change event it receives, and can apply its edits before
 * notifying listeners.
 */
package com.ellelia.gui;

import com.ellelia.gui.wizard.SwingWizardContainer;

import java.awt.Component;
import java.awt.LayoutManager;

public abstract class WizardPanel
  extends GradientPanel
  implements Applyable, WizardChangeListener, SwingWizardContainer {
  /**
   * Kept as a separate object because the class already extends GradientPanel.
   */
  private WizardChangeListenerCollection listenerCollection;

  public WizardPanel() {
    listenerCollection = new WizardChangeListenerCollection();
  }

  public WizardPanel(LayoutManager layout) {
    super(layout);
    listenerCollection = new WizardChangeListenerCollection();
  }

  public void addChangeListener(WizardChangeListener listener) {
    listenerCollection.addChangeListener(listener);
  }

  public void alertListeners() {
    alertListeners(new WizardChangeEvent(this));
  }

  public void alertListeners(boolean apply) {
    alertListeners(new WizardChangeEvent(this), apply);
  }

  public void alertListeners(WizardChangeEvent e) {
    alertListeners(e, false);
  }

  /**
   * Applying first means listeners see the page's values already written back.
   */
  public void alertListeners(WizardChangeEvent e, boolean apply) {
    if (apply) {
      apply();
    }

    listenerCollection.alertListeners(e);
  }

  /**
   * Passes the received event on unchanged and without applying, so nested change events bubble up
   * through this panel.
   */
  public void stateChanged(WizardChangeEvent e) {
    alertListeners(e);
  }

  public Component getComponent() {
    return this;
  }
}
