package com.ellelia.gui.wizard;

import java.awt.Component;

/**
 * The part of a wizard dialog that shows the current page.
 */
public interface WizardDialogDelegate {
  Component getCurrent();
}
