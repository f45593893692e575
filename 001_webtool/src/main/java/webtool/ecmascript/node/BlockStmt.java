/*
 * AST node for a statement block. It keeps its statements in a Vector, adopting each as a child,
 * and stores both a start line, passed to StmtNode, and an end line kept here.
 */
package webtool.ecmascript.node;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  Represents block statement. 
 */

public class BlockStmt extends StmtNode {

    Vector v;
    int endLine;
    public BlockStmt(Vector v, int line1, int line2) {
        super(line1);
        endLine = line2;
        this.v = v;
        // A null Vector adopts nothing. The cast requires every element to be a Node.
        if (v != null) {
            Enumeration children = v.elements();
            while (children.hasMoreElements()) {
                Node n = (Node)children.nextElement();
                adoptChild(n);
            }
        }
    }

    public Vector getBody() { return v; }
    public void visit(NodeVisitor v) { v.visit(this); }

    public int getEndLine() { return endLine; }
}
