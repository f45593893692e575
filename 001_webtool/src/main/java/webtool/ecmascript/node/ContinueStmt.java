/*
 * AST node for continue with an optional label. The line-only constructor leaves label null, so
 * callers of getLabel must check for null.
 */
package webtool.ecmascript.node;

/**
 * Represents continue statement. 
 *
 */

public class ContinueStmt extends StmtNode {

    String label;   // may be null

    public ContinueStmt(int line) {
        super(line);
        label = null;
    }
    public ContinueStmt(String l, int line) {
        super(line);
        label = l;
    }

    public String getLabel() { return label; }
    public void visit(NodeVisitor v) { v.visit(this); }
}
