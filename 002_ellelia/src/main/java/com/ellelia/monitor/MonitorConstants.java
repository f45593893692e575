package com.ellelia.monitor;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Constants used throughout the package. The class
 * uses resource file names 'MonitorConstants.properties'. A
 * constant is stored into this file as <br><br>
 * <code>name_of.constant=value_of_constant</code><br><br>
 * A constant then can be retrieved as<br><br>
 * <code>String value_of_constant =
 * MonitorConstants.get(name_of_constant);</code><br><br>
 * This allows changing value of constants without recompiling the
 * code.
 */
public final class MonitorConstants
{
   private static final String NL_MONITOR_CONSTANTS = "com.ellelia.monitor.MonitorConstants";

   /**
    * The bundle is loaded once, for the default locale at class initialisation.
    */
   private static ResourceBundle bundle =
      ResourceBundle.getBundle(NL_MONITOR_CONSTANTS, Locale.getDefault());

   /**
    * Returns value of the given key.
    * @param key Key value to be found.
    * @return Value associated with specified key.
    */
   public static String get(String key)
   {
      return LocalizationUtil.get(key, bundle, NL_MONITOR_CONSTANTS);
   }

   /**
    * Returns value of the given key, filled with the given data.
    * @param key Key value to be found.
    * @param data Data used to format the value.
    * @return Value associated with specified key.
    */
   public static String get(String key, Object[] data)
   {
      return LocalizationUtil.get(key, data, bundle, NL_MONITOR_CONSTANTS);
   }

   /**
    * Updates class constants with current locale.
    */
   public static final void localeChanged()
   {
      // Call this after Locale.setDefault. Texts already stored in static fields elsewhere, such
      // as Monitor's state strings, keep their earlier values.
      bundle = ResourceBundle.getBundle(NL_MONITOR_CONSTANTS, Locale.getDefault());
   }
}
