package webtool.wizard;

/**
 * Reads one named property of a node.
 */
public interface Lookup {

    /** The property's value for the node, or null. */
    Object lookup(Object node);
}
