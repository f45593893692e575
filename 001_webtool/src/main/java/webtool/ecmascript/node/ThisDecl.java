/*
 * Declaration node whose name is always the keyword this; its constructor takes only a line.
 */
package webtool.ecmascript.node;

public class ThisDecl extends DeclNode {
	private static final String THIS_KEYWORD = "this"; //$NON-NLS-1$

	public ThisDecl(int line) {
		super(line, THIS_KEYWORD);
	}

	public void visit(NodeVisitor v) {
		v.visit(this);
	}
}
