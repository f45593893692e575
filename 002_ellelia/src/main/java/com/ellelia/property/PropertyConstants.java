package com.ellelia.property;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localizable strings for com.ellelia.property, read from the resource bundle
 * com.ellelia.property.PropertyConstants (PropertyConstants.properties beside this class).
 * <p>
 * NOTE: You should only use this class to access the strings which do
 * <b>NOT</b> begin with NL_
 */
public final class PropertyConstants
{

    /**
     * Bundle base name, passed along with the bundle to every LocalizationUtil lookup.
     */
    private static final String NL_PROPERTY_CONSTANTS = "com.ellelia.property.PropertyConstants"; //$NON-NLS-1$

    /**
     * Resource bundle, initialized to the default locale.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(
        NL_PROPERTY_CONSTANTS, Locale.getDefault());

    private PropertyConstants()
    {
    }

    /**
     * Returns localized strings from resource bundle
     * @param key bundle key
     * @return localized string
     */
    public static String get(String key)
    {
        return LocalizationUtil.get(key, bundle, NL_PROPERTY_CONSTANTS);
    }

    /**
     * Returns localized strings from resource bundle, with the {0}, {1}, ...
     * placeholders filled in from data
     * @param key bundle key
     * @param data values for the placeholders
     * @return localized string
     */
    public static String get(String key, Object... data)
    {
        return LocalizationUtil.get(key, data, bundle, NL_PROPERTY_CONSTANTS);
    }

    /**
     * Reset the resource bundle with the new default locale
     */
    public static final void localeChanged()
    {
        bundle = ResourceBundle.getBundle(NL_PROPERTY_CONSTANTS, Locale.getDefault());
    }
}
