/*
 * Unary expression that prints its operand with a leading minus, so operand x prints as -x.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class MinusExpr extends UnaryExpr{

    public MinusExpr(Expr e){
        super( e);
    }

    public String toString(){
        return "-" + e;
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }

}
