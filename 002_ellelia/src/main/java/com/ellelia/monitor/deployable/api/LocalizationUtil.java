package com.ellelia.monitor.deployable.api;

import java.util.ResourceBundle;

/**
 * A wrapper class for the monitor plugin developers to easily manage their localization.
 */
public class LocalizationUtil {

	/**
	 * Retrieves a value of property corresponding to a key from the given resource bundle.
	 * If the property is not present in the resource bundle, or any other error occurs, the key is returned.
	 * 
	 * @param key Property Key.
	 * @param resourceBundle Resource bundle instance.
	 * @return Value of property under the key.
	 */
	public static String getString(String key, ResourceBundle resourceBundle) {
		// This empty value is always overwritten. With a null bundle, the key itself comes back
		// unchanged.
		String value = ""; 
		if (resourceBundle != null) {
			value = com.ellelia.util.LocalizationUtil.get(key, resourceBundle, null);
		} else {
			value = key;
		}
		return value;
	}

	/**
	 * Retrieves a properly formatted value of property corresponding to a key from the given resource bundle and formatter data.
	 * If any error occurs, the property key is returned.
	 * 
	 * @param key Property Key.
	 * @param formatData Formatting data.
	 * @param resourceBundle Resource bundle instance.
	 * @return Value of property under the key - formatted using <code>java.text.MessageFormat</code>
	 */
	public static String getString(String key, Object[] formatData, ResourceBundle resourceBundle) {
		String value = null;
		if (resourceBundle != null) {
			// With a null bundle the key is returned as is and formatData is ignored, so no
			// MessageFormat placeholders are filled in.
			value = com.ellelia.util.LocalizationUtil.get(key, formatData, resourceBundle, null);
		} else {
			value = key;
		}
		return value;
	}

}
