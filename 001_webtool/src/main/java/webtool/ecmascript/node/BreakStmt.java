/*
 * AST node for break with an optional label. The line-only constructor leaves label null, so
 * callers of getLabel must handle null.
 */
package webtool.ecmascript.node;

/**
 * Represents break statement. 
 */

public class BreakStmt extends StmtNode {

    String label;   // may be null

    public BreakStmt(int line) {
        super(line);
        label = null;
    }
    public BreakStmt(String l, int line) {
        super(line);
        label = l;
    }

    public String getLabel() { return label; }
    public void visit(NodeVisitor v) { v.visit(this); }

}
