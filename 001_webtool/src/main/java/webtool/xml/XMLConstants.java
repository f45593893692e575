package webtool.xml;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>
 * Contains the localized strings for the XML package.
 * </p>
 */
public class XMLConstants {

    private static final String NL_XML_CONSTANTS = "webtool.xml.XMLConstants";

    /**
     * Loaded once for the default locale at class initialisation. It stays in that language until
     * localeChanged runs.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(NL_XML_CONSTANTS, Locale.getDefault());

    /**
     * To be called when locale changed
     */
    public static final void localeChanged() {
        // Must be called after the default locale changes; otherwise lookups keep returning the
        // old language.
        bundle = ResourceBundle.getBundle(NL_XML_CONSTANTS, Locale.getDefault());
    }

    public static String get(String key) {
        return LocalizationUtil.get(key, bundle, NL_XML_CONSTANTS);
    }

    /**
     * The data arguments are passed on for substitution into the localized text.
     */
    public static String get(String key, Object... data) {
        return LocalizationUtil.get(key, data, bundle, NL_XML_CONSTANTS);
    }
}
