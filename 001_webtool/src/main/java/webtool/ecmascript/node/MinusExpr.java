/*
 * Binary node with precedence 12, below DivExpr's 13; visit dispatches to the MinusExpr overload.
 */
package webtool.ecmascript.node;

public class MinusExpr extends BinaryExpr {
    public MinusExpr(Node op1, Node op2, int line) {
        super(op1, op2, line);
    }
    
    public int precedence() { return 12; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
