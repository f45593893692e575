/*
 * Binary node with precedence 13, shared with ModExpr; visit dispatches to the visitor's DivExpr
 * overload.
 */
package webtool.ecmascript.node;

public class DivExpr extends BinaryExpr {
    public DivExpr(Node op1, Node op2, int line) {
        super(op1, op2, line);
    }
    
    public int precedence() { return 13; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
