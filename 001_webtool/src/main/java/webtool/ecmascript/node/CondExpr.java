/*
 * AST node for ?: with three operands. Each one is adopted in the constructor and adopted again
 * when its setter replaces it. Precedence 3 puts it just above &= (2) and comma (1).
 */
package webtool.ecmascript.node;

/** 
 * Represents conditional expression, ?: expression. 
 */

public class CondExpr extends ExprNode {
    Node op1;
    Node op2;
    Node op3;

    public CondExpr(Node a, Node b, Node c, int line) {
        super(line);
        op1 = a;
        op2 = b;
        op3 = c;

	adoptChild(op1);
	adoptChild(op2);
	adoptChild(op3);
    }

    public int precedence(){ return 3; }
    public Node getOp1(){ return op1; }
    public Node getOp2(){ return op2; }
    public Node getOp3(){ return op3; }

    public void setOp1(Node n) { 
	op1 = n; 
	adoptChild(op1);
    }
    public void setOp2(Node n) {
	op2 = n;
	adoptChild(op2);
    }
    public void setOp3(Node n) {
	op3 = n;
	adoptChild(op3);
    }

    public void visit(NodeVisitor v) { v.visit(this); }

}
