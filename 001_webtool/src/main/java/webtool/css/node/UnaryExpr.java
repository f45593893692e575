/*
 * Holds one child expression; visit passes the visitor on by calling that child's accept.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

/** 
 * CSS.{@link Expr}
 */
public abstract class UnaryExpr extends Expr {
    Expr e;
    protected UnaryExpr(Expr e) { this.e=e; }
    public void visit(CSSVisitor v) { e.accept(v); }
    public Expr getExpr() { return e;}
}
