package webtool.wizard;

/**
 * Resolves and encodes rule file locations.
 */
public interface GenericEnforcerRuleLocationHelper {
}
