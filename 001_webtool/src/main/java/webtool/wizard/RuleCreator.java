package webtool.wizard;

/**
 * Turns the components of a rule into clients.
 */
public abstract class RuleCreator {
}
