/*
 * Abstract base for constant nodes that adds nothing beyond passing the line to Node.
 */
package webtool.ecmascript.node;

abstract public class ConstantNode extends Node {
    protected ConstantNode(int line) {
        super(line);
    }
}
