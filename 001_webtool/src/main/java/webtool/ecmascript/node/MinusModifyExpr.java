/*
 * Compound-assignment node built on SelfBinaryExpr, with precedence 2 like DivModifyExpr; visit
 * dispatches to its own overload.
 */
package webtool.ecmascript.node;

public class MinusModifyExpr extends SelfBinaryExpr {
    public MinusModifyExpr(Node op1, Node op2, int line) {
        super(op1, op2, line);
    }
    
    public int precedence() { return 2; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
