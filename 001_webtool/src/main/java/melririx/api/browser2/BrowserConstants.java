/*
 * Looks up localized strings in the resource bundle named by NL_BROWSER_CONSTANTS. Key lookup and
 * argument formatting are left to LocalizationUtil.
 */
package melririx.api.browser2;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public class BrowserConstants {

	private static final String	NL_BROWSER_CONSTANTS	= "melririx.api.browser2.BrowserConstants";

	private static ResourceBundle bundle = ResourceBundle.getBundle( NL_BROWSER_CONSTANTS, Locale.getDefault() );
	
	public static String get( String key ) {
		return LocalizationUtil.get( key, bundle, NL_BROWSER_CONSTANTS );
	}

	public static String get( String key, Object[] data ) {
		return LocalizationUtil.get( key, data, bundle, NL_BROWSER_CONSTANTS );
	}

	/**
	 * The bundle is cached in a static field, so this must be called after the default locale
	 * changes, or lookups keep using the old locale's bundle.
	 */
	public static final void localeChanged() {
		bundle = ResourceBundle.getBundle( NL_BROWSER_CONSTANTS, Locale.getDefault() );
	}
}
