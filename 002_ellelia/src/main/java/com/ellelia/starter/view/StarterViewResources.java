package com.ellelia.starter.view;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <code>ResourceBundle</code> wrapper for the <code>StarterViewConstants</code> bundle.
 */
public class StarterViewResources {
	private static final String NL_STARTER_CONSTANTS = "com.ellelia.starter.view.StarterViewConstants"; //$NON-NLS-1$
	
	/**
	 * The bundle is loaded once, for the default locale, when the class initializes.
	 * ResourceBundle.getBundle throws MissingResourceException if the bundle cannot be found.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle(NL_STARTER_CONSTANTS, Locale.getDefault());
	
	/**
	 * Get this constant's NL.
	 * 
	 * @param key
	 *            the key to lookup
	 * @return the string represented by the <arg>key</arg> parameter
	 */
	public static String getString(String key) {
		String value = LocalizationUtil.get(key, bundle, NL_STARTER_CONSTANTS);
		return value;
	}
	
	/**
	 * Get this constant's NL using the specified objects as arguments for the initial string.
	 * 
	 * @param key
	 *            the key to lookup
	 * @param data
	 *            formatting data
	 * @return the string represented by the <arg>key</arg> parameter processed using the <arg>data</arg> arguments
	 * @see com.ellelia.util.LocalizationUtil#get(String, Object[], ResourceBundle, String)
	 */
	public static String getString(String key, Object[] data) {
		return LocalizationUtil.get(key, data, bundle, NL_STARTER_CONSTANTS);
	}
	
	/**
	 * Resets the bundle in case the locale changes
	 */
	public static final void localeChanged() {
		// Reloads the bundle for the current default locale. Strings that callers have already
		// cached, such as StarterView's static labels, keep their old text.
		bundle = ResourceBundle.getBundle(NL_STARTER_CONSTANTS, Locale.getDefault());
	}
}
