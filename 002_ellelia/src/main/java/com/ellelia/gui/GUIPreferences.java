package com.ellelia.gui;


/**
 * Preferences of the GUI.
 */
public class GUIPreferences {
}
