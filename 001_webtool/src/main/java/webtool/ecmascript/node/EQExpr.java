/*
 * Binary node with precedence 9, the same as EEQExpr; visit dispatches to the visitor's EQExpr
 * overload.
 */
package webtool.ecmascript.node;

public class EQExpr extends BinaryExpr {
    public EQExpr(Node op1, Node op2, int line) {
        super(op1, op2, line);
    }
    
    public int precedence() { return 9; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
