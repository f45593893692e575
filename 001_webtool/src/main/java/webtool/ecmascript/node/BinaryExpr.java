/*
 * Base for two-operand expression nodes. It stores op1 and op2, adopts each one as a child, and
 * exposes them both under its own names and as the BinaryExpression left and right operands.
 */
package webtool.ecmascript.node;

import com.ellelia.api.javascript.BinaryExpression;

/**
 * Represents binary expressions. 
 */

public abstract class BinaryExpr extends ExprNode implements BinaryExpression {
    Node op1;
    Node op2;

    BinaryExpr(Node a, Node b, int line) {
        super(line);
        op1 = a;
        op2 = b;
	adoptChild(op1);
	adoptChild(op2);
    }

    public Node getOp1(){ return op1; }
    public Node getOp2(){ return op2; }

    /**
     * Each setter calls adoptChild on the replacement, just as the constructor does for the
     * original operands.
     */
    public void setOp1(Node n) { 
	op1 = n; 
	adoptChild(op1);
    }
    public void setOp2(Node n) {
	op2 = n;
	adoptChild(op2);
    }
    public com.ellelia.api.javascript.Node getLeftOp(){ return getOp1(); }
    public com.ellelia.api.javascript.Node getRightOp(){ return getOp2(); }
}
