package webtool.wizard.html;

/**
 * Runs several rules in one search.
 */
public class ComboEnforcer implements Enforcer {
}
