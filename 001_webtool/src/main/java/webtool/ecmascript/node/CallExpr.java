/*
 * AST node for a call: a callee node and a Vector of argument nodes, all adopted as children.
 * getArguments returns that same Vector as the List the FunctionCall interface expects.
 */
package webtool.ecmascript.node;

import com.ellelia.api.javascript.FunctionCall;

import java.util.List;
import java.util.Vector;

/**
 * Represents function call expression.
 */

public class CallExpr extends ExprNode implements FunctionCall {
    Node lhs;
    Vector<Node> args;  // Node

    public CallExpr(Node a, Vector<Node> b, int line) {
        super(line);
        lhs = a;
        args = b;

	adoptChild(lhs);
        // args may be null. Then no argument is adopted, and both getOp2 and getArguments return
        // null.
        if (args != null) {
            for (Node n : args) {
                adoptChild(n);
            }
        }
    }

    public int precedence(){ return 15; }
    public Node getOp1(){ return lhs; }
    public Vector<Node> getOp2(){ return args; }
    public void visit(NodeVisitor v) { v.visit(this); }

    public List<Node> getArguments(){ return args; }
}
