/*
 * AST node for unary ~, one operand held by UnaryExpr, precedence 14, just below 15.
 */
package webtool.ecmascript.node;

/**
 * Represents bit-not operation expression. 
 *
 */

public class BitNotExpr extends UnaryExpr {
    public BitNotExpr(Node op, int line) {
        super(op, line);
    }

    public int precedence(){ return 14; }
    public void visit(NodeVisitor v) { v.visit(this); }

}
