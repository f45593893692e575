/*
 * Loads this package's localized strings for the default locale when the class loads, and looks
 * entries up by key through LocalizationUtil.
 */
package webtool.browsercontroller;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public class BrowserControllerConstants
{
    private final static String NL_BROWSERCONTROLLER_CONSTANTS =
            "webtool.browsercontroller.BrowserControllerConstants";

    private static ResourceBundle bundle = ResourceBundle.getBundle(
            NL_BROWSERCONTROLLER_CONSTANTS, Locale.getDefault());
    
    /**
     * Call after changing the default Locale; until then, get keeps using the previously loaded
     * bundle.
     */
    public static final void localeChanged()
    {
        bundle = ResourceBundle.getBundle(NL_BROWSERCONTROLLER_CONSTANTS, Locale.getDefault());
    }
	
    public static String get(String pKey, Object... pArrayOfObjects)
    {
        return LocalizationUtil.get(pKey, pArrayOfObjects, bundle, NL_BROWSERCONTROLLER_CONSTANTS);
    }

}
