/*
 * Binary node with precedence 11, between comparisons (10) and MinusExpr (12); visit dispatches to
 * the LShiftExpr overload.
 */
package webtool.ecmascript.node;

public class LShiftExpr extends BinaryExpr {
    public LShiftExpr(Node op1, Node op2, int line) {
        super(op1, op2, line);
    }
    
    public int precedence() { return 11; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
