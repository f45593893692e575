package com.ellelia.gui;

/**
 * Marks a plug-in that adds a tab to the preferences; the application keeps a list of them.
 */
public interface PreferencesTabProvider {
}
