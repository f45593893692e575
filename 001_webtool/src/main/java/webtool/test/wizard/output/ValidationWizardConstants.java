/*
 * Looks up localized strings for the validation wizard from the resource bundle named in
 * NL_VALIDATION_WIZARD_CONSTANTS. localeChanged reloads that bundle for the current default
 * locale.
 */
package webtool.test.wizard.output;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public final class ValidationWizardConstants {

    private static final String NL_VALIDATION_WIZARD_CONSTANTS = "webtool.test.wizard.output.ValidationWizardConstants";

    /**
     * Loaded at class initialization. Strings that other classes keep in static finals, such as
     * the RegressionUpdateState labels, do not follow a later localeChanged call.
     */
    private static ResourceBundle bundle =
            ResourceBundle.getBundle(NL_VALIDATION_WIZARD_CONSTANTS, Locale.getDefault());

    public static final void localeChanged() {
        bundle = ResourceBundle.getBundle(NL_VALIDATION_WIZARD_CONSTANTS, Locale.getDefault());
    }

    public static String get(String key) {
        return LocalizationUtil.get(key, bundle, NL_VALIDATION_WIZARD_CONSTANTS);
    }

    public static String get(String key, Object[] data) {
        return LocalizationUtil.get(key, data, bundle, NL_VALIDATION_WIZARD_CONSTANTS);
    }

}
