package com.ellelia.preferences;

/**
 * The settings for checking for updates.
 */
public interface UpdatesPreferenceProvider
{
  String getSiteUrl();
  void setSiteUrl(String siteUrl);
}
