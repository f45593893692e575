package com.ellelia.xml.convert.fixedlen;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provide access to localized strings. Strings are loaded from the resource bundle
 * {@code com/ellelia/xml/convert/fixedlen/FixedLenConstants.properties} (or locale specific versions of the same file).
 */
public final class FixedLenConstants {

    private static final String NL_BUNDLE_BASE_NAME = FixedLenConstants.class.getName();

    private FixedLenConstants() {
        // Utility class
    }

    /**
     * Loaded once with the default locale when the class initializes. Later locale changes need
     * localeChanged.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(NL_BUNDLE_BASE_NAME, Locale.getDefault());

    /**
     * Reload the resource bundle for the current default locale.
     */
    public static final void localeChanged() {
        // Call this after changing the default locale; until then, strings stay in the old locale.
        bundle = ResourceBundle.getBundle(NL_BUNDLE_BASE_NAME, Locale.getDefault());
    }

    /**
     * @param key
     *            of the string
     * @param data
     * @return the localized string
     */
    public static String get(String key, Object... data) {
        // data fills the placeholders of the string stored under key.
        return LocalizationUtil.get(key, data, bundle, NL_BUNDLE_BASE_NAME);
    }
}
