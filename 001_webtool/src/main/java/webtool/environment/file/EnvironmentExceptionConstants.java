/*
 * Looks up localized exception message strings by key from a resource bundle named after this
 * class, handing each lookup to LocalizationUtil together with the bundle name.
 */
package webtool.environment.file;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public final class EnvironmentExceptionConstants {

	private final static String NL_ENVIRONMENT_EXCEPTION_CONSTANTS = "webtool.environment.file.EnvironmentExceptionConstants";
	private static ResourceBundle bundle = ResourceBundle.getBundle(NL_ENVIRONMENT_EXCEPTION_CONSTANTS, Locale.getDefault());
	
	/**
	 * Reloads the bundle for the current default locale; until this is called, lookups keep the
	 * locale that was read when the class loaded.
	 */
	public static final void localeChanged() {
		bundle = ResourceBundle.getBundle(NL_ENVIRONMENT_EXCEPTION_CONSTANTS, Locale.getDefault());
	}

	public static String get(String key) {
		return LocalizationUtil.get(key, bundle, NL_ENVIRONMENT_EXCEPTION_CONSTANTS);
	}
	
	public static String get(String key, Object[] data) {
		return LocalizationUtil.get(key, data, bundle, NL_ENVIRONMENT_EXCEPTION_CONSTANTS);
	}
}
