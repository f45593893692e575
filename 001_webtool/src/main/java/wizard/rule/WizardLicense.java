package wizard.rule;

/**
 * Wizard licence.
 */
public class WizardLicense {
}
