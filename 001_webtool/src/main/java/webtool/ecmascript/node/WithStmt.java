/*
 * With statement holding a scope expression and a body, both adopted so their context is this
 * node.
 */
package webtool.ecmascript.node;

public class WithStmt extends StmtNode {
    Node expr;
	Node body;

	public WithStmt(Node expr, Node body, int line)
	{
		super(line);

		this.expr = expr;
		this.body = body;
		
		// Adoption order has no effect, because each call only sets that child's own context.
		adoptChild(body);
		adoptChild(expr);
	}

	public Node getWith()
	{
		return expr;
	}

	public Node getBody()
	{
		return body;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
