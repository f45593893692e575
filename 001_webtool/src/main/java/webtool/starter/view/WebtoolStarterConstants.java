/*
 * Looks up localized strings for the starter views from one resource bundle that is loaded when
 * the class initializes. The two getString overloads differ only in whether argument values are
 * substituted. Both delegate to LocalizationUtil and throw MissingResourceException instead of
 * returning null.
 */
package webtool.starter.view;

import com.ellelia.util.LocalizationUtil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WebtoolStarterConstants {
  private static final String NL_RESOURCEBUNDLE_NOT_LOADED = "ResourceBundle not loaded or missing resource."; //$NON-NLS-1$
  private static final String NL_WEBTOOL_STARTER_CONSTANTS = "webtool.starter.view.WebtoolStarterConstants"; //$NON-NLS-1$

  /**
   * Set once in the static block and only read afterwards.
   */
  private static ResourceBundle baseBundle = null;

  static {
    // ResourceBundle.getBundle throws MissingResourceException when no bundle of this base name is
    // found, so a missing bundle fails class initialization.
    baseBundle = ResourceBundle.getBundle(NL_WEBTOOL_STARTER_CONSTANTS);
  }

  public static String getString(String key) {
    String resource = null;
    if (baseBundle != null) {
      resource = LocalizationUtil.get(key, baseBundle, NL_WEBTOOL_STARTER_CONSTANTS, false);
      if (resource != null) {
        return resource;
      }
    }
    // This is reached when the bundle is null or LocalizationUtil yields null for the key. The
    // exception carries the key so the missing entry can be identified.
    throw new MissingResourceException(NL_RESOURCEBUNDLE_NOT_LOADED, "", //$NON-NLS-1$
        key);
  }

  public static String getString(String key, Object[] data) {
    String str = null;
    if (baseBundle != null) {
      // The values in data are substituted into the message found under key.
      str = LocalizationUtil.get(key, data, baseBundle, NL_WEBTOOL_STARTER_CONSTANTS, false);
      if (str != null) {
        return str;
      }
    }
    throw new MissingResourceException(NL_RESOURCEBUNDLE_NOT_LOADED, "", //$NON-NLS-1$
        key);
  }

}
