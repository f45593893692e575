/*
 * Abstract base for statements, whose package-private constructor limits subclasses to this
 * package.
 */
package webtool.ecmascript.node;

public abstract class StmtNode extends Node {
	StmtNode(int line)
	{
		super(line);
	}
}
