/*
 * Abstract base for the assignment-style binary nodes, whose package-private constructor keeps
 * subclasses inside this package.
 */
package webtool.ecmascript.node;

public abstract class SelfBinaryExpr extends BinaryExpr {
	SelfBinaryExpr(Node lhs, Node rhs, int line)
	{
		super(lhs, rhs, line);
	}
}
