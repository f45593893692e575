package webtool.wizard;

/**
 * Base of the clients a rule compiles to: each tests nodes for one rule component.
 */
public abstract class EnforcerClient {
}
