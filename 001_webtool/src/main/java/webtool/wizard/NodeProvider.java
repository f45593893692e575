package webtool.wizard;

/**
 * Wraps the node a rule is looking at, for values that stand for a node (a number read from it,
 * a context around it).
 */
public interface NodeProvider {

    Object getNode();
}
