/*
 * Two-operand expression printed with a slash between its operands, so a and b print as a/b.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class DivExpr extends BinaryExpr{

    public DivExpr(Expr e1, Expr e2){
        super(e1,e2);
    }

    public String toString(){
        return e1 + "/" + e2;
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }
}
