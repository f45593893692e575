/*
 * Base for one-operand nodes. It stores the operand, adopts it so the operand's context points
 * here, and exposes it through getOperation for the external interface.
 */
package webtool.ecmascript.node;

import com.ellelia.api.javascript.UnaryExpression;

public abstract class UnaryExpr extends ExprNode implements UnaryExpression {
	Node op;
	
	protected UnaryExpr(Node op, int line)
	{
		super(line);
		this.op = op;
		 adoptChild(op);
	}

	public Node getOp()
	{
		return op;
	}

	/**
	 * Adopts the replacement, while the replaced operand keeps its old direct context pointing at
	 * this node.
	 */
	public void setOp(Node op)
	{
		this.op = op;
		 adoptChild(op);
	}

	public com.ellelia.api.javascript.Node getOperation() {
		return getOp();
	}
}
