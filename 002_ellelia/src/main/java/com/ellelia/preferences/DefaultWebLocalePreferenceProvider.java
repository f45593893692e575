package com.ellelia.preferences;

import java.util.Vector;

/**
 * Default impl.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */

public class DefaultWebLocalePreferenceProvider implements WebLocalePreferenceProvider
{

  public Vector getCompleteLocales()
  {
    // A fresh empty Vector each call. Changes to it are not kept, and the setters store nothing.
    return new Vector();
  }

  public String getDefaultLocale()
  {
    return "";
  }

  /**
   * No effect.
   */
  public void setCompleteLocales(Vector completeLocales)
  {
  }

  /**
   * No effect.
   */
  public void setDefaultLocale(String defaultLocale)
  {
  }

}
