/*
 * AST node for bitwise |, precedence 6, the loosest bitwise binary operator here (& 8, ^ 7).
 */
package webtool.ecmascript.node;

/**
 * Represents bit-inclusive-or operation expression. 
 */

public class BitIorExpr extends BinaryExpr {
    public BitIorExpr(Node a, Node b, int line) {
        super(a, b, line);
    }

    public int precedence(){ return 6; }
    public void visit(NodeVisitor v) { v.visit(this); }
}
