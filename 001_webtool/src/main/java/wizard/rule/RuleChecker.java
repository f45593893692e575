package wizard.rule;

/**
 * Rule checker.
 */
public class RuleChecker {
}
