package webtool.ecmascript.node;

/**
 * Represents the 'case' label in switch statement. 
 */

public class CaseLabel extends Label {

    private static final String NL_CASE = "case"; //$NON-NLS-1$

    Node expr;
    /**
     * The label name is always "case"; the matched value is kept separately in expr.
     */
    public CaseLabel(Node e) {
        expr = e;
        name = NL_CASE;
    }

    public Node getExpr() { return expr; }
    public void accept(LabelVisitor v) { v.visit(this); }
}
