/*
 * AST node for bitwise &, precedence 8: tighter than ^ (7) and | (6).
 */
package webtool.ecmascript.node;

/**
 * Represents bit-and operation expression. 
 *
 */

public class BitAndExpr extends BinaryExpr {
    public BitAndExpr(Node a, Node b, int line) {
        super(a, b, line);
    }

    public int precedence(){ return 8; }
    public void visit(NodeVisitor v) { v.visit(this); }

}
