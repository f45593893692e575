package com.ellelia.gui;


/**
 * Helpers for dialogs.
 */
public class DialogUtil {
}
