package com.ellelia.xtest.common.services;

import com.ellelia.xtest.common.preferences.ParasoftPreferenceStore;

/**
 * The context a service runs with: the preference store it reads its settings from.
 */
public class RawServiceContext
{
  private final ParasoftPreferenceStore preferenceStore;

  public RawServiceContext(ParasoftPreferenceStore preferenceStore)
  {
    this.preferenceStore = preferenceStore;
  }

  public ParasoftPreferenceStore getPreferenceStore()
  {
    return preferenceStore;
  }
}
