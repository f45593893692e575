/*
 * Base of every syntax tree node, storing a source line and a single upward link to the enclosing
 * node. Parent constructors call adoptChild on each child to set that link, and getContext later
 * walks the links outward to build the ancestor chain. Double dispatch to a NodeVisitor starts at
 * the abstract visit method.
 */
package webtool.ecmascript.node;

import com.ellelia.util.LineProvider;

import java.util.List;
import java.util.Vector;

public abstract class Node implements com.ellelia.api.javascript.Node, LineProvider {
	int line;
	protected Node directContext;

	protected Node(int line)
	{
		this.line = line;
	}

	public int getLine()
	{
		return line;
	}

	public abstract void visit(NodeVisitor v);
	
	/**
	 * Keeps only the hash part of Object.toString after '@'; for example
	 * 'webtool.ecmascript.node.VarRef@1b6d3586' gives '1b6d3586', and without '@' the whole string
	 * is returned.
	 */
	public String getAddress()
	{
		String addr = super.toString();
		int atIdx = addr.indexOf('@');
		if (atIdx > -1) {
			addr = addr.substring(atIdx + 1);
		}
		return addr;
	}
	
	/**
	 * Lists ancestors nearest first and stops at the node with no direct context. A root node
	 * yields an empty Vector, and the node itself is never included.
	 */
	public final Vector<Node> getContext()
	{
		Vector<Node> context = new Vector<Node>();
		for (Node direct = directContext; direct != null; direct = direct.getDirectContext()) {
			context.addElement(direct);
		}
		return context;
	}
	
	public final Node getDirectContext()
	{
		return directContext;
	}

	public final void setDirectContext(Node dc)
	{
		directContext = dc;
	}
	
	/**
	 * Null children are skipped, and a child adopted twice keeps only the latest parent.
	 */
	protected final void adoptChild(Node n)
	{
		if (n != null) {
			n.setDirectContext(this);
		}
	} 

	public com.ellelia.api.javascript.Node getContextNode() {
		return getDirectContext();
	}

	public List<Node> getContextList() {
		return getContext();
	}
}
