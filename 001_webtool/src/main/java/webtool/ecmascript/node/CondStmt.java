/*
 * Base for if and while nodes. It holds a condition and a body, adopts both, and exposes them
 * under the ConditionalStatement names too. Only the constructor sets them.
 */
package webtool.ecmascript.node;

import com.ellelia.api.javascript.ConditionalStatement;

/** 
 * Abstract class for if and while statements.
 */

public abstract class CondStmt extends StmtNode implements ConditionalStatement {
    Node cond;
    Node body;

    protected CondStmt(Node c, Node b, int line) {
        super(line);
        cond = c;
        body = b;
	adoptChild(cond);
	adoptChild(body);
    }

    public Node getCond(){ return cond; }
    public Node getBody(){ return body; }
    public com.ellelia.api.javascript.Node getCondition(){ return getCond(); }
    public com.ellelia.api.javascript.Node getStatementBody(){ return getBody(); }

}
