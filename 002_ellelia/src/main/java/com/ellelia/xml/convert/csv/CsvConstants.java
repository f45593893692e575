/*
 * Loads the CSV strategy's localized strings from a resource bundle named after this class, for
 * the default locale, and looks up keys with optional arguments.
 */
package com.ellelia.xml.convert.csv;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

final class CsvConstants
{
  private CsvConstants()
  {
  }

  // OK -- for NLS
  private static final String NL_BUNDLE_BASE_NAME = CsvConstants.class.getName();

  private static ResourceBundle bundle = //
    ResourceBundle.getBundle(NL_BUNDLE_BASE_NAME, Locale.getDefault());

  /**
   * Reloads the bundle so later lookups follow a changed default locale.
   */
  public static final void localeChanged()
  {
    bundle = ResourceBundle.getBundle(NL_BUNDLE_BASE_NAME, Locale.getDefault());
  }

  public static String get(String key, Object... data)
  {
    return LocalizationUtil.get(key, data, bundle, NL_BUNDLE_BASE_NAME);
  }
}
