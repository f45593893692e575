/*
 * Do-while loop node; the condition and body are handed to the CondStmt constructor.
 */
package webtool.ecmascript.node;

public class DoWhileStmt extends CondStmt {
    public DoWhileStmt(Node c, Node b, int line) {
        super(c, b, line);
    }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
