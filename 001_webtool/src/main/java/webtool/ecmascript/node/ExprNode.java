/*
 * Base for expression nodes; each subclass must report its operator precedence.
 */
package webtool.ecmascript.node;

public abstract class ExprNode extends Node {
    protected ExprNode(int line) {
        super(line);
    }
    
    public abstract int precedence();
}
