/*
 * Binary node with precedence 13, shared with DivExpr; visit dispatches to the ModExpr overload.
 */
package webtool.ecmascript.node;

public class ModExpr extends BinaryExpr {
    public ModExpr(Node op1, Node op2, int line) {
        super(op1, op2, line);
    }
    
    public int precedence() { return 13; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
