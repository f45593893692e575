package wizard.rule;

import com.ellelia.app.AppLicenseValidator;

/**
 * Whether rules may be created and saved. Rule creation opens only where the application's own
 * licence has enabled it (AppLicenseValidator.isRuleCreationEnabled); the code a caller passes
 * never opens it by itself. Until then the rule wizard is read-only.
 */
public final class WizardLicense {

    private static final String NL_ENABLING = "rulecreation";

    private static boolean ruleCreationEnabled = false;

    private WizardLicense() {
    }

    /**
     * Asks to open rule creation. Returns true only when the licence has enabled it.
     */
    public static synchronized boolean enableRuleCreation(String code) {
        if (code != null && AppLicenseValidator.isRuleCreationEnabled()) {
            ruleCreationEnabled = true;
        }
        return ruleCreationEnabled;
    }

    /** Whether rules can only be viewed. */
    public static synchronized boolean isReadOnly() {
        return !ruleCreationEnabled;
    }

    /**
     * The argument another process passes to ask for rule creation; that process still needs the
     * licence to enable it.
     */
    public static String enablingString() {
        return NL_ENABLING;
    }
}
