/*
 * Binary node with precedence 10, like the comparisons; visit dispatches to the InstanceofExpr
 * overload.
 */
package webtool.ecmascript.node;

public class InstanceofExpr extends BinaryExpr {
    public InstanceofExpr(Node op1, Node op2, int line) {
        super(op1, op2, line);
    }
    
    public int precedence() { return 10; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
