/*
 * Looks up localized strings for the line strategy from a resource bundle named after this class
 * and loaded for the default locale. Calling localeChanged reloads the bundle, so later lookups
 * follow a changed default locale.
 */
package com.ellelia.xml.convert.line;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

final class LineConstants {

  private static final String NL_BUNDLE_BASE_NAME = LineConstants.class.getName();

  private LineConstants() {}

  private static ResourceBundle bundle = ResourceBundle.getBundle(NL_BUNDLE_BASE_NAME, Locale.getDefault());

  public final static void localeChanged() {
    bundle = ResourceBundle.getBundle(NL_BUNDLE_BASE_NAME, Locale.getDefault());
  }

  public static String get(String key, Object... data) {
    return LocalizationUtil.get(key, data, bundle, NL_BUNDLE_BASE_NAME);
  }
}
