package com.ellelia.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localizable strings for com.ellelia.util.
 * <p>
 * NOTE: You should only use this class to access the strings which do
 * <b>NOT</b> begin with NL_
 */
public final class UtilConstants
{

    /**
     * Bundle base name, passed along with the bundle to every LocalizationUtil lookup.
     */
    private static final String NL_UTIL_CONSTANTS = "com.ellelia.util.UtilConstants";

    /**
     * Resource bundle, initialized to the default locale.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(
        NL_UTIL_CONSTANTS, Locale.getDefault());

    
    /**
     * Returns localized strings from resource bundle
     * @param key bundle key
     * @return localized string
     */
    public static String get(String key)
    {       
       return LocalizationUtil.get(key, bundle, NL_UTIL_CONSTANTS);
    }
    
    /**
     * Returns localized strings from resource bundle
     * @param key bundle key
     * @return localized string
     */
    public static String get(String key, Object... data)
    {
    	return LocalizationUtil.get(key, data, bundle, NL_UTIL_CONSTANTS);      
    }
    
    /**
     * Reset the resource bundle with the new default locale 
     */
    public static final void localeChanged()
    {
        // Call this after Locale.setDefault changes. The bundle is static, so until then it keeps
        // the strings of the locale that was current when the class was loaded.
        bundle = ResourceBundle.getBundle(NL_UTIL_CONSTANTS, Locale.getDefault());
    }
}
