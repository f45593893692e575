/*
 * Loads the test package's localized strings from a resource bundle for the default locale and
 * formats them through LocalizationUtil.
 */
package webtool.test;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localization class for the strings of the test package.
 */
public final class TestConstants {

  private static final String NL_TEST_CONSTANTS = "webtool.test.TestConstants";
  private static ResourceBundle bundle = 
    ResourceBundle.getBundle(NL_TEST_CONSTANTS, Locale.getDefault());


  public static String get(String key, Object ...data) {
		return LocalizationUtil.get(key, data, bundle, NL_TEST_CONSTANTS);
  }

  /**
   * Call this after Locale.getDefault() changes; until then get keeps reading the bundle loaded
   * for the old locale.
   */
  public static final void localeChanged() {
    bundle = ResourceBundle.getBundle(NL_TEST_CONSTANTS, Locale.getDefault());
  }

}
