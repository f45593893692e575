/*
 * Base for 'for' statement nodes. It holds only the loop body, adopted in the constructor and
 * again whenever setBody replaces it.
 */
package webtool.ecmascript.node;

/**
 * Abstract class for <code>for</code> statements.
 */

public abstract class CommonForStmt extends StmtNode {
    Node body;

    public CommonForStmt(Node b, int line) {
        super(line);
        body = b;
	adoptChild(body);
    }

    public Node getBody(){ return body; }
    public void setBody(Node b) { 
	body = b; 
	adoptChild(b);
    }
}
