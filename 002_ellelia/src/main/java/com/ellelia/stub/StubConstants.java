package com.ellelia.stub;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * String lookup in the default deployment resource bundle.  This only handles lookup
 * exception checking, all returns values are resolved against the global string tables.
 */
public final class StubConstants
{
	/**
	 * Class resource bundle name.
	 */
	private static final String NL_STUB_CONSTANTS = "com.ellelia.stub.StubConstants"; //$NON-NLS-1$
	
	/**
	 * The default resource bundle.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle(NL_STUB_CONSTANTS, Locale.getDefault());

	/**
	 * Get a basic resource bundle string.
	 * @param key resource key
	 * @return string
	 */
	public static String get(final String key) 
	{
		return LocalizationUtil.get( key, bundle, NL_STUB_CONSTANTS );
	}

	/**
	 * Get a formatted resource bundle string.
	 * @param key resource key
	 * @param data substitution data for string positions {0}, {1}, ... 
	 * @return string
	 */
	public static String get(final String key, Object... data)
	{
		return LocalizationUtil.get( key, data, bundle, NL_STUB_CONSTANTS );
	}

	/**
	 * Resets the underlying resource bundle to take into account a new locale.
	 */
	public static final void localeChanged() 
	{
		// Reloads with whatever Locale.getDefault() returns now. Until this runs, both get methods
		// keep using the bundle loaded at class initialisation or by the previous call. Callers
		// changing the default locale must call this for new strings to follow.
		bundle = ResourceBundle.getBundle(NL_STUB_CONSTANTS, Locale.getDefault());
	}
}
