/*
 * Delete expression node with precedence 14; visit dispatches to the visitor's DeleteExpr
 * overload.
 */
package webtool.ecmascript.node;

public class DeleteExpr extends UnaryExpr {
    public DeleteExpr(Node op, int line) {
        super(op, line);
    }
    
    public int precedence() { return 14; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
