package com.ellelia.gui;

import java.util.EventObject;

/**
 * Tells WizardChangeListeners that a wizard panel or state changed. The source is whatever
 * changed: a panel, a state, or the Swing event that caused the change.
 */
public class WizardChangeEvent extends EventObject {
  public WizardChangeEvent(Object source) {
    super(source);
  }
}
