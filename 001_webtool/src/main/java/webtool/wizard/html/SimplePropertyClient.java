package webtool.wizard.html;

/**
 * Client for a simple property.
 */
public abstract class SimplePropertyClient extends EnforcerClient {
}
