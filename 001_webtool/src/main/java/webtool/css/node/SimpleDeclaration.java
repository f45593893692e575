/*
 * Declaration with a name, a value expression and an important flag, all fixed at construction;
 * the line comes from the name token, and visit dispatches the expression.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;

import webtool.css.CSSVisitor;

public abstract class SimpleDeclaration extends Declaration{
    private static final String NL_IMPORTANT = " !important";

    protected String name;
    protected Expr expr;
    protected boolean priority;

    protected SimpleDeclaration( Token t, Expr e, boolean b){
       super( t.beginLine);
       name = t.toString();
       expr = e;
       priority = b;
    }

    /**
     * Prints the name, a colon and the value, and appends !important when the flag is set, as in
     * color: red !important.
     */
    public String toString(){
       return name + ": " + expr + (priority ? NL_IMPORTANT : "");
    }

    public String name(){ return name;}

    public boolean isPriority(){ return priority;}

    public void accept( CSSVisitor v){
       v.visit( this);
    }

    public void visit( CSSVisitor v){
       expr.accept( v);
    }
    
    public Expr getExpr(){
        return expr;
    }
}
