package webtool.wizard;

/**
 * Result of one rule.
 */
public class RuleResult {
}
