/*
 * Loads the SNMP resource bundle once in a static initializer and looks up localized strings in it
 * through LocalizationUtil, with or without format arguments. Both lookups throw
 * MissingResourceException when the bundle field is null.
 */
package com.ellelia.monitor.snmp;

import com.ellelia.util.LocalizationUtil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * If the resource bundle SNMPConstants is not found, a missing resource exception
 * will be thrown.
 */
public class SNMPAgentResourceBundleUtil
{
  private static final String NL_RESOURCE_BUNDLE_NAME = "com.ellelia.monitor.snmp.SNMPConstants";

  private static ResourceBundle bundle = null;
  static
  {
    // If the bundle cannot be found, getBundle throws MissingResourceException and class
    // initialization fails, so the lookups below run only after a successful load.
    bundle = ResourceBundle.getBundle(NL_RESOURCE_BUNDLE_NAME);
  }

  public static String getString(String key)
  {
    // The plain lookup starts from an empty string and the formatted one from null; either way, a
    // loaded bundle returns the LocalizationUtil result.
    String value = "";
    if (bundle != null) {
      value = LocalizationUtil.get(key, bundle, NL_RESOURCE_BUNDLE_NAME);
    } else {
      throwBundleNotLoaded();
    }

    return value;
  }

  public static String getString(String key, Object[] data)
  {
    String value = null;
    if (bundle != null) {
      value = LocalizationUtil.get(key, data, bundle, NL_RESOURCE_BUNDLE_NAME);
    } else {
      throwBundleNotLoaded();
    }

    return value;
  }

  private static void throwBundleNotLoaded() {
    // The message names the bundle. The class name and key arguments of the exception are empty
    // strings.
    String NL_RESOURCE_BUNDLE_NOT_LOADED = "Resource bundle " + NL_RESOURCE_BUNDLE_NAME + " not loaded.";
    throw new MissingResourceException(NL_RESOURCE_BUNDLE_NOT_LOADED, "", "");
  }
}
