package webtool.rulewizard;

/**
 * Wizard indicator.
 */
public class WizardIndicator {
}
