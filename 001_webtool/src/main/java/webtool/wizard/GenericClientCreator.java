package webtool.wizard;

/**
 * Rule creator of a GenericEnforcer.
 */
public abstract class GenericClientCreator extends RuleCreator {
}
