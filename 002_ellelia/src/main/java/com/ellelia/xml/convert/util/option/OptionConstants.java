package com.ellelia.xml.convert.util.option;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Text shown to users by the option helpers and validators.
 */
public final class OptionConstants {

	private static final String NL_BUNDLE_BASE_NAME = OptionConstants.class.getName();
	private OptionConstants() { }
	private static ResourceBundle bundle = ResourceBundle.getBundle(NL_BUNDLE_BASE_NAME, Locale.getDefault());
    /**
     * Call after changing the default locale; get keeps using the old bundle until then.
     */
    public static final void localeChanged() {
        bundle = ResourceBundle.getBundle(NL_BUNDLE_BASE_NAME, Locale.getDefault());
    }
	public static String get(String key, Object ... data ) {
		return LocalizationUtil.get(key, data, bundle, NL_BUNDLE_BASE_NAME);
	}
}
