package webtool.wizard;

/**
 * Decides whether a node is of one of a component's node types.
 */
public interface Chooser {

    boolean accept(Object node);
}
