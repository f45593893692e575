/*
 * Looks up localized event texts from the EventConstants resource bundle and formats them with
 * optional arguments through LocalizationUtil.
 */
package com.ellelia.event;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Class holding constants for monitor.
 * 
 */
public final class EventConstants
{
  private static final String NL_MONITOR_CONSTANTS = "com.ellelia.event.EventConstants";

  /**
   * Loaded once for the default locale when the class initializes; localeChanged must be called
   * after the default locale changes, or lookups keep using the old bundle.
   */
  private static ResourceBundle bundle = ResourceBundle.getBundle( NL_MONITOR_CONSTANTS, Locale.getDefault() );

  public static String get( String key, Object... data )
  {
    return LocalizationUtil.get( key, data, bundle, NL_MONITOR_CONSTANTS );
  }

  public static final void localeChanged()
  {
    bundle = ResourceBundle.getBundle( NL_MONITOR_CONSTANTS, Locale.getDefault() );
  }
}
