package com.ellelia.xtest.preference.api.autoconf;

/**
 * Gives settings found by autoconfiguration (settings published on the network, such as the
 * licence server to use).
 */
public interface IAutoconfigSettingsProvider
{
  /** The value of the setting, or null when autoconfiguration gives none. */
  String getSetting(String key);
}
