package webtool.wizard;

/**
 * An enforcer that hands embedded code to the enforcer of its language.
 */
public interface DispatchEnforcer {
}
