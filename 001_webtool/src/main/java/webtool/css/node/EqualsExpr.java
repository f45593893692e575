/*
 * Two-operand expression printed with an equals sign between its operands, so a and b print as
 * a=b.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class EqualsExpr extends BinaryExpr{

    public EqualsExpr(Expr e1, Expr e2){
        super(e1,e2);
    }

    public String toString(){
        return e1 + "=" + e2;
    }

    public void accept( CSSVisitor v){
       v.visit(this);
    }
}
