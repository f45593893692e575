package com.ellelia.util.criteria;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Class used to obtain localized text for this component.
 */
public class CriteriaConstants
{
    private static final String NL_BUNDLE_BASE_NAME = "com.ellelia.util.criteria.CriteriaConstants";
    /**
     * Loaded once with the default locale when the class initializes.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(NL_BUNDLE_BASE_NAME, Locale.getDefault());

    /**
     * Updates the bundle when the locale changes.
     */
    public final static void localeChanged()
    {
        bundle = ResourceBundle.getBundle(NL_BUNDLE_BASE_NAME, Locale.getDefault());
    }

    public static String get(String key, Object... data)
    {
        return LocalizationUtil.get(key, data, bundle, NL_BUNDLE_BASE_NAME);
    }
}
