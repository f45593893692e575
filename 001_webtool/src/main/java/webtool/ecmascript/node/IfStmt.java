/*
 * If node: the then branch is CondStmt's body field, and an optional else branch is adopted
 * alongside it.
 */
package webtool.ecmascript.node;

public class IfStmt extends CondStmt {
    Node _else;
    
    public IfStmt(Node cond, Node then, Node elseNode, int line) {
        super(cond, then, line);
        _else = elseNode;
        adoptChild(_else);
    }
    
    public Node getThen() { return body; }
    public Node getElse() { return _else; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
