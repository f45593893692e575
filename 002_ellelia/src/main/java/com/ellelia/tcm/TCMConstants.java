package com.ellelia.tcm;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provides access to the messages used in TCM utility classes and dialogs.
 */
public final class TCMConstants {

    /**
     * Fully qualified base name of the properties bundle, resolved the way
     * ResourceBundle.getBundle expects.
     */
    private static final String NL_TCM_CONSTANTS = "com.ellelia.tcm.TCMConstants"; //$NON-NLS-1$

    /**
     * Loaded once for the default locale when the class loads. Call localeChanged to pick up a new
     * default locale.
     */
    private static ResourceBundle bundle 
        = ResourceBundle.getBundle(NL_TCM_CONSTANTS, Locale.getDefault());

    /**
     * Gets the string with the given key from the resource bundle and returns it.
     * 
     * @param key
     *            The key for the desired string
     * @return The string for the given key
     */
    public static String get(String key) {
        return LocalizationUtil.get(key, bundle, NL_TCM_CONSTANTS);
    }

    /**
     * Gets the string with the given key from the resource bundle. The returned string is
     * formatted with the given data.
     * 
     * @param key The key for the desired string
     * @param data The value of the key to be formatted in the found string
     * @return The string for the given key
     */
    public static String get(String key, Object[] data)
    {
        return LocalizationUtil.get(key, data, bundle, NL_TCM_CONSTANTS);
    }

    /** This is called to re-init internal bundle in case locale changes */
    public static final void localeChanged() {
        // re-read the bundle
        bundle = ResourceBundle.getBundle(NL_TCM_CONSTANTS, Locale.getDefault());
    }
    
}
