package webtool.rulewizard;

import webtool.errview.SuppressFile;

/**
 * The application feature that knows the rule engines: it sets up the default rule enforcer
 * provider and makes wizard suppressions.
 */
public interface EngineManager {

    /** The severity a report abbreviation stands for. */
    String getSeverityFromAbbr(String token);

    /** A suppression of every wizard error with this severity. */
    SuppressFile createWizardSuppression(String type);

    /** Whether no rule enforcer provider is registered yet. */
    boolean needsDefaultEnforcerProvider();

    void addDefaultEnforcerProvider();

    void setDefaultEnforcer();
}
