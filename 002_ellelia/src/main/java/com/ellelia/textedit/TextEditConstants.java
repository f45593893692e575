package com.ellelia.textedit;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public final class TextEditConstants
{
  private static final String NL_TEXT_EDIT_CONSTANTS =
    "com.ellelia.textedit.TextEditConstants";

  /**
   * The bundle is looked up once, for the default locale at class load. Call localeChanged after
   * changing the default locale to reload it.
   */
  private static ResourceBundle bundle =
    ResourceBundle.getBundle ("com.ellelia.textedit.TextEditConstants",
                              Locale.getDefault ());

  /**
   * Return a resource string not requiring any substitutions.
   */
  public static String get (String aKey)
  {
    return LocalizationUtil.get (aKey, bundle,
                                 NL_TEXT_EDIT_CONSTANTS);
  }

  /**@param aKey
   * @param aSubstituteParams is an array of Objects specifying the message substitution parameters.
   * @return String for the locale
   */
  public static String get (String aKey, Object[] aSubstituteParams)
  {
    return LocalizationUtil.get (aKey, aSubstituteParams, bundle,
                                 NL_TEXT_EDIT_CONSTANTS);
  }

  public static final void localeChanged ()
  {
    bundle = ResourceBundle.getBundle ("com.ellelia.textedit.TextEditConstants",
                                       Locale.getDefault ());
  }

  public static final boolean isEnglish ()
  {
    // Compares only the language code, so any English locale counts, not just the US one.
    if ( Locale.getDefault ().getLanguage ().equals (Locale.US.getLanguage ())) {
      return true;
    }

    return false;
  }
}
