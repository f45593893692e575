/*
 * Looks up localized extension texts in one shared resource bundle. The bundle is loaded for the
 * default locale when the class initializes and is reloaded by localeChanged.
 */
package com.ellelia.extension;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provides consolidated access to the NLS data.
 */
public class ExtensionConstants
{
    public static String get( String key )
    {
        // Lookup and fallback behaviour are left to LocalizationUtil, which also receives the
        // bundle name.
        return LocalizationUtil.get( key, bundle, NL_EXTENSION_CONSTANTS );
    }

    public static String get( String key, Object... data )
    {
        return LocalizationUtil.get( key, data, bundle, NL_EXTENSION_CONSTANTS );
    }

    public static final void localeChanged()
    {
        // Call after the default locale changes; until then lookups keep using the previous
        // locale's bundle.
        bundle = ResourceBundle.getBundle(NL_EXTENSION_CONSTANTS, Locale.getDefault());
    }

    private static final String NL_EXTENSION_CONSTANTS = "com.ellelia.extension.ExtensionConstants";
    
    private static ResourceBundle bundle = ResourceBundle.getBundle(NL_EXTENSION_CONSTANTS, Locale.getDefault());
    

}
