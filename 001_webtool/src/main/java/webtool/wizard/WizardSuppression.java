package webtool.wizard;

/**
 * Suppression of wizard errors.
 */
public class WizardSuppression {
}
