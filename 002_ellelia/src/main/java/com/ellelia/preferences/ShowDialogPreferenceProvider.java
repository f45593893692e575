package com.ellelia.preferences;

/**
 * The settings that say which dialogs are shown again.
 */
public interface ShowDialogPreferenceProvider
{
  boolean isShown(String dialogName);
  void setShown(String dialogName, boolean isShown);
}
