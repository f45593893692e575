/*
 * Static lookup of localized WS-Policy strings, with or without argument data, from a resource
 * bundle loaded for the default locale, both delegated to LocalizationUtil together with the
 * bundle name.
 */
package com.ellelia.wspolicy;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public final class WSPolicyConstants {
	
	private static final String NL_WS_POLICY_CONSTANTS = "com.ellelia.wspolicy.WSPolicyConstants"; //$NON-NLS-1$
	
	private static ResourceBundle bundle =
		ResourceBundle.getBundle(NL_WS_POLICY_CONSTANTS, Locale.getDefault());
	
	public static String get(final String key) {
		return LocalizationUtil.get(key, bundle,
				NL_WS_POLICY_CONSTANTS);
	}
	
	public static String get(final String key, final Object[] data) {
		return LocalizationUtil.get(key, data, bundle,
				NL_WS_POLICY_CONSTANTS);
	}
	
	/**
	 * Call after changing the default locale; until then lookups keep using the bundle loaded
	 * earlier.
	 */
	public static final void localeChanged() {
		bundle = ResourceBundle.getBundle(NL_WS_POLICY_CONSTANTS, Locale.getDefault());
	}
	
}
