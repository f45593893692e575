package com.ellelia.gui;

import javax.swing.JDialog;

/**
 * A wizard whose panels say when it is ready to finish.
 */
public interface ReadyIndicatingWizard {
  JDialog getWizard();
}
