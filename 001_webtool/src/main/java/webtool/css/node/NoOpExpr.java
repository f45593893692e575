/*
 * Two operands with no operator between them, printed separated by a space, so a and b print as a
 * b.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class NoOpExpr extends BinaryExpr{

    public NoOpExpr(Expr e1, Expr e2){
        super( e1, e2);
    }

    public String toString(){
        return e1 + " " + e2;
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }
}
