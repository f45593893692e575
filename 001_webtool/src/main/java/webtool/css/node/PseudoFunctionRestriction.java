/*
 * Functional pseudo-class restriction: the name goes to the parent class and the argument text is
 * kept raw, so name lang with args fr prints as :lang(fr).
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class PseudoFunctionRestriction extends PseudoClassRestriction{
    private String args;

    public PseudoFunctionRestriction(String func, String s, int line){
        super( func, line);
        args = s;
    }

    public String toString(){
        return super.toString() + "(" + args + ")";
    }
    
    public String args(){
        return args;
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }
}
