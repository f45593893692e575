package webtool.wizard;

/**
 * Results of rules for reports.
 */
public class RuleResultSet {
}
