package wizard.rule;

/**
 * Rule doc maker.
 */
public class RuleDocMaker {
}
