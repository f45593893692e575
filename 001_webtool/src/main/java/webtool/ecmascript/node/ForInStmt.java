/*
 * For-in loop node: e1 is the loop variable and e2 the iterated object, both adopted as children,
 * while the body is kept by CommonForStmt. The three-argument constructor leaves the body null.
 */
package webtool.ecmascript.node;

public class ForInStmt extends CommonForStmt {
    Node e1, e2;
    
    public ForInStmt(Node variable, Node object, Node body, int line) {
        super(body, line);
        e1 = variable;
        e2 = object;
        adoptChild(e1); adoptChild(e2);
    }
    
    public ForInStmt(Node variable, Node object, int line) {
        this(variable, object, null, line);
    }
    
    public Node getE1() { return e1; }
    public Node getE2() { return e2; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
