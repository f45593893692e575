package webtool.data;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A localized constants container for character string constants in webtool.data package
 */
public class DataConstants {
	private static final String NL_DATA_CONSTANTS = "webtool.data.DataConstants";
	/**
	 * The bundle is chosen once, for the default locale at class load.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle(NL_DATA_CONSTANTS, Locale.getDefault());
	
	public static final void localeChanged() {
		// Call this after changing the default locale, or get keeps returning strings from the old
		// bundle.
		bundle = ResourceBundle.getBundle(NL_DATA_CONSTANTS, Locale.getDefault());
	}
	
	public static String get(String key) {
		return LocalizationUtil.get(key,bundle,NL_DATA_CONSTANTS);
	}
	
	/**
	 * @param key
	 * @param data Particular data will replace '{}' in localized strings 
	 */
	public static String get(String key, Object... data) {
		return LocalizationUtil.get(key, data, bundle,NL_DATA_CONSTANTS);
	}
}
