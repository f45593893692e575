/*
 * Base for expressions with two operands; visit dispatches the left operand to the visitor, then
 * the right.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public abstract class BinaryExpr extends Expr{
    Expr e1;
    Expr e2;

    protected BinaryExpr(Expr e1, Expr e2){
        this.e1 = e1;
        this.e2 = e2;
    }

    public void visit( CSSVisitor v){
       e1.accept(v);
       e2.accept(v);
    }
    
    public Expr getE1(){
        return e1;
    }
    
    public Expr getE2(){
        return e2;
    }

}
