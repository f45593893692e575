package webtool.wizard;

import com.ellelia.util.BaseLocation;

import wizard.rule.RuleInfo;

/**
 * Resolves built-in rules and workspace variables in rule locations, for the environment the
 * enforcers run in.
 */
public interface GenericEnforcerRuleLocationHelper {

    /** The path with the workspace location replaced by its variable, where it holds it. */
    String encodeWorkspaceVariables(String path);

    /** The location of the built-in rule with this id, or null. */
    BaseLocation getBuiltInRuleLocation(String ruleId);

    /** The directory of the built-in rules. */
    String getBuiltInRulesDir();

    /** The id of a built-in rule, or null when it is none. */
    String getRuleIdFromRuleInfo(RuleInfo info);
}
