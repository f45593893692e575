package com.ellelia.gui;

import java.util.EventListener;

/**
 * Notified when the buttons of a wizard are pressed.
 */
public interface WizardControlListener extends EventListener {
  void back();

  void next();

  void finish();

  void cancel();
}
