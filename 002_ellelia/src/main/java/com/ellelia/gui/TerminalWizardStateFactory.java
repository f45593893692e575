package com.ellelia.gui;


/**
 * Creates terminal wizard states.
 */
public interface TerminalWizardStateFactory {
}
