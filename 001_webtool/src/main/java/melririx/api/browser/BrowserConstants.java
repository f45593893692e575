/*
 * Serves localized browser messages from a resource bundle for the default locale, passing each
 * key and optional arguments to LocalizationUtil.
 */
package melririx.api.browser;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public class BrowserConstants {

  private static final String NL_BROWSER_CONSTANTS = "melririx.api.browser.BrowserConstants"; //$NON-NLS-1$


  private static ResourceBundle bundle = ResourceBundle.getBundle(NL_BROWSER_CONSTANTS, Locale.getDefault());
  
  public static String get(String key) {
    return LocalizationUtil.get(key, bundle, NL_BROWSER_CONSTANTS);
  }

  public static String get(String key, Object[] data) {
    return LocalizationUtil.get(key, data, bundle, NL_BROWSER_CONSTANTS);
  }
  
  /**
   * Call after changing the default locale; until then lookups keep using the bundle loaded
   * earlier.
   */
  public static final void localeChanged() {
    bundle = ResourceBundle.getBundle(NL_BROWSER_CONSTANTS, Locale.getDefault());
  }
}
