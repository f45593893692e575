/*
 * Models a constructor call as a type expression plus an optional Vector of argument nodes. The
 * constructor adopts all of them, so each child's direct context points back here, and the same
 * children are exposed again through the external NewExpression interface.
 */
package webtool.ecmascript.node;

import com.ellelia.api.javascript.NewExpression;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class NewExpr extends ExprNode implements NewExpression {
	Node type;
	Vector args;
	
	/**
	 * args may be null when there is no argument list, and every element must be a Node or the
	 * cast throws ClassCastException.
	 */
	public NewExpr(Node type, Vector args, int line)
	{
		super(line);
		this.type = type;
		this.args = args;
		adoptChild(type);
		if (args != null) {
		    for (Enumeration c = args.elements(); c.hasMoreElements();) {
			    adoptChild((Node)c.nextElement());
		    }		
		}
	}

	public int precedence()
	{
		return 14;
	}
	
	public Node getType()
	{
		return type;
	}
	
	public Vector getArgs()
	{
		return args;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}

	public com.ellelia.api.javascript.Node getNode() {
		return getType();
	}

	/**
	 * Returns the very Vector held in args, so it is null when the constructor received null.
	 */
	public List getArguments() {
		return getArgs();
	}
}
