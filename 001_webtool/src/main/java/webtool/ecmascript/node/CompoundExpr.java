/*
 * AST node for the comma operator over two operands, with precedence 1, the lowest of all the
 * nodes here.
 */
package webtool.ecmascript.node;

/**
 * Represents the comma ("compound") expression.
 */

public class CompoundExpr extends BinaryExpr {
    public CompoundExpr(Node a, Node b, int line) {
        super(a, b, line);
    }

    public int precedence(){ return 1; }
    public void visit(NodeVisitor v) { v.visit(this); }

}
