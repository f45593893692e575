/*
 * Unary expression that prints its operand with a leading plus, so operand x prints as +x.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class PlusExpr extends UnaryExpr{

    public PlusExpr(Expr e){
        super( e);
    }                

    public String toString(){
        return "+" + e;
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }

}
