/*
 * For-loop node holding the init, test and update clauses beside the body kept by CommonForStmt.
 * All three clauses are passed to adoptChild, and each may be null.
 */
package webtool.ecmascript.node;

public class ForStmt extends CommonForStmt {
    Node e1, e2, e3;
    
    /**
     * Leaves the body null.
     */
    public ForStmt(Node init, Node test, Node update, int line) {
        this(init, test, update, null, line);
    }
    
    public ForStmt(Node init, Node test, Node update, Node body, int line) {
        super(body, line);
        e1 = init;
        e2 = test;
        e3 = update;
        adoptChild(e1); adoptChild(e2); adoptChild(e3);
    }
    
    public Node getE1() { return e1; }
    public Node getE2() { return e2; }
    public Node getE3() { return e3; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
