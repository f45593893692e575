package wizard.rule;

/**
 * Rule opener.
 */
public interface RuleOpener {
}
