/*
 * Looks up localized XML message strings in a resource bundle loaded for the default locale when
 * the class loads. localeChanged reloads it after the locale changes, and both get methods pass
 * the bundle and its base name to LocalizationUtil.
 */
package com.ellelia.xml;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public final class XMLConstants {
	
	public static String get(String key) {
		return LocalizationUtil.get(key, bundle, XML_CONSTANTS_BUNDLE_NAME);
	}
	
	public static String get(String key, Object[] data) {
		return LocalizationUtil.get(key, data, bundle, XML_CONSTANTS_BUNDLE_NAME);
	}
	
	public static final void localeChanged() {
		bundle = ResourceBundle.getBundle(XML_CONSTANTS_BUNDLE_NAME, Locale.getDefault());
	}
	
	private static final String XML_CONSTANTS_BUNDLE_NAME = "com.ellelia.xml.XMLConstants";
	private static ResourceBundle bundle = ResourceBundle.getBundle(XML_CONSTANTS_BUNDLE_NAME, Locale.getDefault());
}
