/*
 * Two-operand expression printed with a comma and a space, so operands a and b print as "a, b".
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class CommaExpr extends BinaryExpr{

    public CommaExpr(Expr e1, Expr e2){
        super( e1, e2);
    }

    public String toString(){
        return e1 + ", " + e2;
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }
}
