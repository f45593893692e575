/*
 * Comparison node with precedence 10; visit dispatches to the GEExpr overload.
 */
package webtool.ecmascript.node;

public class GEExpr extends BinaryExpr {
    public GEExpr(Node op1, Node op2, int line) {
        super(op1, op2, line);
    }
    
    public int precedence() { return 10; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
