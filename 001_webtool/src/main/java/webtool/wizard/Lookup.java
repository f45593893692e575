package webtool.wizard;

/**
 * Reads one named property of a node.
 */
public interface Lookup {
}
