package webtool.wizard;

/**
 * What an enforcer offers the rules it runs.
 */
public interface WizardEnforcer {
}
