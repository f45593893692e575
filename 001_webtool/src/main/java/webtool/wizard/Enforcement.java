package webtool.wizard;

/**
 * The enforcers of a GenericEnforcer and the rule being enforced.
 */
public class Enforcement {
}
