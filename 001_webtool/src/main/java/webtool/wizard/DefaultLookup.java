package webtool.wizard;

/**
 * A lookup for a property name.
 */
public abstract class DefaultLookup implements Lookup {
}
