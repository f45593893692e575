/*
 * Labelled statement node pairing a Label with the statement it marks; the statement is always
 * adopted as a child.
 */
package webtool.ecmascript.node;

public class LabelStmt extends StmtNode {
    Label label;
    Node node;
    
    public LabelStmt(Label lbl, Node stmt, int line) {
        super(line); 
        label=lbl;
        node=stmt;
        adoptChild(node);
        // For a case label, its expression is also adopted when non-null, so it joins the
        // statement among the children.
        if (label instanceof CaseLabel) {
            Node expr = ((CaseLabel) label).getExpr();
            if (expr != null) {
                adoptChild(expr);
            }
        }
    }
    
    public Label getLabel() { return label; }
    public Node getStmt() { return node; }
    
    public void visit(NodeVisitor v) {
        v.visit(this);
    }
}
