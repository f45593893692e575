package com.ellelia.gui;

import java.util.EventListener;

/**
 * Notified when a wizard panel or state changes.
 */
public interface WizardChangeListener extends EventListener {
  void stateChanged(WizardChangeEvent e);
}
