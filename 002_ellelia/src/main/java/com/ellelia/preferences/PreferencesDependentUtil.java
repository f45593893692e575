package com.ellelia.preferences;

import com.ellelia.util.BaseLocation;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Helpers whose result depends on the application's preferences.
 */
public class PreferencesDependentUtil
{
  private PreferencesDependentUtil()
  {
  }

  /**
   * The character encoding set in the preferences, or the platform's default where none is set.
   */
  public static String getPreferencesEncoding()
  {
    return getPreferencesEncoding(true);
  }

  /**
   * The character encoding set in the preferences.
   * @param fallBackToDefault whether the platform's default encoding is returned where the
   *        preferences set none (otherwise null, which lets readers pick the encoding)
   */
  public static String getPreferencesEncoding(boolean fallBackToDefault)
  {
    PreferenceProvider provider = AppPreferenceProvider.getProvider();
    MiscPreferenceProvider misc = provider == null ? null : provider.getMiscPreferenceProvider();
    if (misc != null && !misc.useDefaultEncoding())
    {
      String encoding = misc.getCharacterEncoding();
      if (encoding != null && encoding.length() > 0 && Charset.isSupported(encoding))
        return encoding;
    }
    return fallBackToDefault ? Charset.defaultCharset().name() : null;
  }

  /**
   * Opens the location for reading in the encoding set in the preferences.
   */
  public static Reader getReaderUsingAppEncoding(BaseLocation location) throws IOException
  {
    return location.openReader(getPreferencesEncoding());
  }
}
