/*
 * Statement node that wraps a single body node, adopts it as its child, and lets visitors dispatch
 * on it by type.
 */
package webtool.ecmascript.node;

/**
 * Represents compound statements (inside braces).
 */

public class CompoundStmt extends StmtNode {

    Node body;

    public CompoundStmt(Node b, int line) {
        super(line);
        body = b;
	adoptChild(body);
    }

    public Node getBody(){ return body; }
    public void visit(NodeVisitor v) { v.visit(this); }

}
