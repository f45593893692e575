package com.ellelia.java;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class contains localization and resource helper functions for the
 * package "com.ellelia.java". It enables consumers of classes in this package
 * to use localized text and resources without having to use any
 * properties-related classes.
 * 
 */
public final class JavaConstants {

  // ===========================================================================
  // Constant Value Properties
  //
  // (presented in order of declaration)
  // ===========================================================================
  /**
   * The low level name of the package-specific resource that holds the
   * localized text information.
   * 
   * The value of this localized text is: "com.ellelia.java.JavaConstants"
   */
  private static final String NL_JAVA_CONSTANTS = "com.ellelia.java.JavaConstants"; //$NON-NLS-1$

  // ===========================================================================
  // Static Class Values
  //
  // (presented in order of declaration)
  // ===========================================================================
  /**
   * bundle is the localized bundle.
   */
  private static ResourceBundle bundle = ResourceBundle.getBundle(NL_JAVA_CONSTANTS, Locale.getDefault());

  // ===========================================================================
  // Static Method Definitions
  //
  // (presented alphabetically by name)
  // ===========================================================================
  /**
   * The get method returns the formatted string corresponding to the given key.
   *
   * @param key the key corresponding to the localized string you want
   *
   * @return the String corresponding to key
   */
  public static String get(String key) {
    // The bundle field is read on every call, so a reload by localeChanged() applies to later
    // lookups. The default locale is consulted only at class load and in localeChanged(), so
    // changing it alone does not switch the text.
    return LocalizationUtil.get(key, bundle, NL_JAVA_CONSTANTS);
  }

  /**
   * The get method returns the formatted string corresponding to the given key
   * with the values specified in data.
   *
   * @param key the key corresponding to the localized string you want
   * @param data the data to be used in the string
   *
   * @return the String corresponding to key substituted with data, according to
   *         the rules of MessageFormat
   */
  public static String get(String key, Object[] data) {
    // Same bundle rules as get(String). The data array is passed on unchanged, so its order must
    // match the placeholder indices in the pattern: {0} takes data[0], {1} takes data[1].
    return LocalizationUtil.get(key, data, bundle, NL_JAVA_CONSTANTS);
  }

  /**
   * This method notifies the JavaConstants class it needs to use the new
   * locale.
   */
  public static final void localeChanged() {
    // just reload the resource bundle
    bundle = ResourceBundle.getBundle(NL_JAVA_CONSTANTS, Locale.getDefault());
  }

}
