package com.ellelia.preferences;

/**
 * The 'Show Dialogs' default impl. You are not expected to extend this class.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */
 
public class DefaultShowDialogPreferenceProvider implements ShowDialogPreferenceProvider
{

  public boolean isShown(String dialogName)
  {
    // Returns false for every dialog, and setShown stores nothing, so the answer never changes.
    return false;
  }

  public void setShown(String dialogName, boolean isShown)
  {
  }

}
