/*
 * Binary node with precedence 9, the same as EQExpr; visit dispatches to the visitor's EEQExpr
 * overload.
 */
package webtool.ecmascript.node;

public class EEQExpr extends BinaryExpr {
    public EEQExpr(Node op1, Node op2, int line) {
        super(op1, op2, line);
    }
    
    public int precedence() { return 9; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
