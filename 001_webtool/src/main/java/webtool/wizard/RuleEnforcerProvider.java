package webtool.wizard;

/**
 * Supplies rule enforcers.
 */
public interface RuleEnforcerProvider {
}
