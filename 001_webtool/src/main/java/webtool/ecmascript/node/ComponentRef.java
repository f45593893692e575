/*
 * AST node for the '.' operator: an expression node and a VarRef, both adopted as children, at
 * precedence 15 like calls and indexing.
 */
package webtool.ecmascript.node;

/**
 * Represents component reference (the '.' operator).
 */

public class ComponentRef extends ExprNode {
    Node op;
    VarRef field;

    public ComponentRef(Node o, VarRef f, int line) {
        super(line);
        op = o;
	adoptChild(op);
        field = f;
	adoptChild(field);
    }

    public int precedence(){ return 15; }
    public Node getOp1(){ return op; }
    public VarRef getOp2(){ return field; }
    public void visit(NodeVisitor v) { v.visit(this); }

}
