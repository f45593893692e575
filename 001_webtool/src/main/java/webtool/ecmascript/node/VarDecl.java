/*
 * Variable declaration with a name and an optional initializer, which is adopted as its child.
 */
package webtool.ecmascript.node;

public class VarDecl extends DeclNode {
	private static final String VAR_KEYWORD = "var "; //$NON-NLS-1$	

	Node initial;
	
	public VarDecl(String name, Node initial, int line)
	{
		super(line, name);
		this.initial = initial;
		 adoptChild(initial);
	}
	
	public Node getInitial()
	{
		return initial;
	}

	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}

	/**
	 * Prefixes the keyword and a space, so the name x gives "var x"; the initializer is not
	 * included.
	 */
	public String toString() {
		return VAR_KEYWORD + name;
	}
}
