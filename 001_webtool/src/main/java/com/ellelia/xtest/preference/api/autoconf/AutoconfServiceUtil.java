package com.ellelia.xtest.preference.api.autoconf;

/**
 * Holds the autoconfiguration service, when one is installed. The desktop application has none
 * of its own, so there is none until one is installed.
 */
public final class AutoconfServiceUtil
{
  private static IAutoconfigSettingsProvider provider = null;

  private AutoconfServiceUtil()
  {
  }

  /** The installed provider, or null. */
  public static IAutoconfigSettingsProvider getAutoconfSettingsProvider()
  {
    return provider;
  }

  public static void setAutoconfSettingsProvider(IAutoconfigSettingsProvider newProvider)
  {
    provider = newProvider;
  }
}
