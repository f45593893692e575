package com.ellelia.gui;


/**
 * Marks components that dialogs should not listen to.
 */
public interface DialogListenerExcluder {
}
