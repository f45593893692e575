/*
 * Return statement whose optional value becomes its adopted child; a null body is accepted because
 * adoptChild skips null.
 */
package webtool.ecmascript.node;

public class ReturnStmt extends StmtNode {
	Node body;

	public ReturnStmt(Node body, int line)
	{
		super(line);
		this.body = body;
		adoptChild(body);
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
