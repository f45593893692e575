/*
 * AST node for bitwise ^, precedence 7, between & (8) and | (6).
 */
package webtool.ecmascript.node;

/**
 * Represents bit-exclusive-or expression. 
 *
 */

public class BitXorExpr extends BinaryExpr {
    public BitXorExpr(Node a, Node b, int line) {
        super(a, b, line);
    }

    public int precedence(){ return 7; }
    public void visit(NodeVisitor v) { v.visit(this); }
}
