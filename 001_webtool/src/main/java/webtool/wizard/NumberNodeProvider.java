package webtool.wizard;

/**
 * A number read from a node, standing for the node.
 */
public class NumberNodeProvider implements NodeProvider {
}
