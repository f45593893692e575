package com.ellelia.gui;


/**
 * A wizard that says whether it is ready to finish.
 */
public interface ReadyIndicatingWizard {
}
