package webtool.test.report;

import com.ellelia.util.LocalizationUtil;
import com.ellelia.util.StringUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public final class CategoryConstants {
  private static final String NL_CATEGORY_CONSTANTS = "webtool.test.report.CategoryConstants"; //$NON-NLS-1$
  private static final String NL_CATEGORY_MAPPING = "webtool.test.report.CategoryMapping"; //$NON-NLS-1$
   
  /**
   * Default value when no translation or mapping is found: Project Specific Guidelines
   */
  private static final String NL_CUSTOM = "Project Specific Guidelines"; //$NON-NLS-1$
  
  /**
   * Only this bundle is reloaded by localeChanged. bundle2 keeps the locale that was the default
   * at class load.
   */
  private static ResourceBundle bundle = ResourceBundle.getBundle(NL_CATEGORY_CONSTANTS, Locale.getDefault());
  private static final ResourceBundle bundle2 = ResourceBundle.getBundle(NL_CATEGORY_MAPPING, Locale.getDefault());
  
  public static final void localeChanged()
  {
    bundle = ResourceBundle.getBundle(NL_CATEGORY_CONSTANTS, Locale.getDefault());
  }

  /**
   * Gets the translation for the given key
   * @param key a non-null String
   * @param catName the category name used for the mapping lookup when key has no translation
   * @return the translation for key. If no translation is found returns a default construction.
   */
  public static String get(String key, String catName) {
      
    // Lookup order is the translation of key, then the mapping of the smushed catName, then
    // NL_CUSTOM, so null is never returned. A null catName is treated as empty.
    String temp = LocalizationUtil.get(key,bundle,NL_CATEGORY_CONSTANTS,false);
    if (temp==null)
      {
      if (catName==null)
      {
        catName = ""; //$NON-NLS-1$
      }
      temp = getCategoryMapping(StringUtil.smush(catName));
    }
    if (temp==null)
      {
      temp =  NL_CUSTOM;
    }
    return temp;
  }
  
  public static String getCategoryMapping(String key)
  {
    return LocalizationUtil.get(key,bundle2,NL_CATEGORY_MAPPING,false);
  }
}
