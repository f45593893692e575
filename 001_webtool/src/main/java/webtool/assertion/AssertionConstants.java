package webtool.assertion;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Constant element in Assertion
 */
final public class AssertionConstants
{
  private  static final String NL_ASSERTION_CONSTANTS = "webtool.assertion.AssertionConstants";

  /**
   * Loaded once for the default locale at class load; localeChanged must be called to pick up a
   * new locale.
   */
  private static ResourceBundle bundle = ResourceBundle.getBundle(NL_ASSERTION_CONSTANTS, Locale.getDefault());

  /**
   * @param key
   *          the message ID
   * @return the externalized string for key specified in the resource bundle.
   */
  public static String get(String key) {
    return LocalizationUtil.get(key, bundle, NL_ASSERTION_CONSTANTS);
  }

  /**
   * @param key
   *          the message ID.
   * @param data
   *          the data associated with the externalized string.
   * @return the externalized string for key, replacing all of its extra data.
   */
  public static String get(String key, Object[] data) {
    return LocalizationUtil.get(key, data, bundle, NL_ASSERTION_CONSTANTS);
  }
  
  public final static void localeChanged()
  {
    // Replaces the shared bundle, so later get calls use the current default locale.
    bundle = ResourceBundle.getBundle(NL_ASSERTION_CONSTANTS, Locale.getDefault());
  }
}
