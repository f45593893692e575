package webtool.rulewizard;

/**
 * Rule wizard manager.
 */
public interface RuleWizardManager {
}
