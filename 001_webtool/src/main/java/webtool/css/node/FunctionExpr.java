/*
 * Function-call expression holding a name and one argument expression, printed as name(args).
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class FunctionExpr extends Expr{

    String id;
    Expr args;

    public FunctionExpr( String id, Expr arguments){
        this.id = id;
        this.args = arguments;
    }

    public String getName(){
        return id;
    }

    public Expr getArgs(){
        return args;
    }

    public String toString(){
        return id + "(" + args + ")";
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }

    /**
     * Calls the argument's visit rather than its accept, so the visitor reaches the argument's
     * children but is not dispatched on the argument node itself.
     */
    public void visit( CSSVisitor v){
       args.visit( v);
    }
}
