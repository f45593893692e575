package com.ellelia.gui;

import java.awt.Component;

/**
 * Creates the control that edits an object.
 */
public interface ControlFactory {
  Component createControl();
}
