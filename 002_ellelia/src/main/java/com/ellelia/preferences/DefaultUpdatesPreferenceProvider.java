package com.ellelia.preferences;

/**
 * Default impl.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */

public class DefaultUpdatesPreferenceProvider implements UpdatesPreferenceProvider
{

  public String getSiteUrl()
  {
    // Always empty, because setSiteUrl discards its argument.
    return "";
  }

  public void setSiteUrl(String siteUrl)
  {
  }

}
