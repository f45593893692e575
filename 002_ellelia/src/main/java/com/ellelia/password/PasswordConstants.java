package com.ellelia.password;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localizable strings for com.ellelia.password, read from the resource bundle
 * com.ellelia.password.PasswordConstants (PasswordConstants.properties beside this class).
 * <p>
 * NOTE: You should only use this class to access the strings which do
 * <b>NOT</b> begin with NL_
 */
public final class PasswordConstants
{

    /**
     * Bundle base name, passed along with the bundle to every LocalizationUtil lookup.
     */
    private static final String NL_PASSWORD_CONSTANTS = "com.ellelia.password.PasswordConstants"; //$NON-NLS-1$

    /**
     * Resource bundle, initialized to the default locale.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(
        NL_PASSWORD_CONSTANTS, Locale.getDefault());

    private PasswordConstants()
    {
    }

    /**
     * Returns localized strings from resource bundle
     * @param key bundle key
     * @return localized string
     */
    public static String get(String key)
    {
        return LocalizationUtil.get(key, bundle, NL_PASSWORD_CONSTANTS);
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
        return LocalizationUtil.get(key, data, bundle, NL_PASSWORD_CONSTANTS);
    }

    /**
     * Reset the resource bundle with the new default locale
     */
    public static final void localeChanged()
    {
        bundle = ResourceBundle.getBundle(NL_PASSWORD_CONSTANTS, Locale.getDefault());
    }
}
