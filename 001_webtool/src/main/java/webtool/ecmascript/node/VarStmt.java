/*
 * Var statement that groups declarations in a Vector and adopts each one, so every declaration's
 * context is this statement.
 */
package webtool.ecmascript.node;

import java.util.Enumeration;
import java.util.Vector;

public class VarStmt extends StmtNode {
	Vector v;  /* vector of VarDecl */
	/**
	 * vars may be null, and each element must be a Node or the cast throws ClassCastException.
	 */
	public VarStmt(Vector vars, int line)
	{
		super(line);
		this.v = vars;
		if (vars != null) {
		    for (Enumeration c = vars.elements(); c.hasMoreElements();) {
			    adoptChild((Node)c.nextElement());
		    }
		}
	}
	public Vector getVars() {
		return v;
	}
	
	public void visit(NodeVisitor v)
	{
		v.visit(this);
	}
}
