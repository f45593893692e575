/*
 * AST node for [] indexing with two operands, at the highest precedence, 15, shared with calls and
 * '.'.
 */
package webtool.ecmascript.node;

/**
 * Represents array references ([] expression). 
 */

public class ArrayRef extends BinaryExpr {
    public ArrayRef(Node a, Node b, int line) {
        super(a, b, line);
    }

    public int precedence(){ return 15; }
    public void visit(NodeVisitor v) { v.visit(this); }

}
