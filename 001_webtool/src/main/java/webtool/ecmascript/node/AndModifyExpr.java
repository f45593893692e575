/*
 * AST node for &=, with two operands held by SelfBinaryExpr and precedence 2.
 */
package webtool.ecmascript.node;

/**
 * Represents the &= expression.
 */

public class AndModifyExpr extends SelfBinaryExpr {
    public AndModifyExpr(Node a, Node b, int line) {
        super(a, b, line);
    }

    public int precedence(){ return 2; }
    public void visit(NodeVisitor v) { v.visit(this); }
}
