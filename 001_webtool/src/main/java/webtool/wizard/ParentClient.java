package webtool.wizard;

/**
 * A client with child clients for the sub-components of its component.
 */
public abstract class ParentClient extends EnforcerClient {
}
