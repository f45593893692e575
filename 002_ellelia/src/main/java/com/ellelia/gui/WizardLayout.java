package com.ellelia.gui;


/**
 * Lays out a wizard dialog.
 */
public interface WizardLayout {
}
