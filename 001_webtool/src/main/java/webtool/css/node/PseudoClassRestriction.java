/*
 * Pseudo-class selector restriction that stores the name without its colon and adds the colon back
 * in toString.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;

import webtool.css.CSSVisitor;

public class PseudoClassRestriction extends SelectorRestriction{

    private String id;
    
    /**
     * Used when the name and line are known without a token, as PseudoFunctionRestriction does.
     */
    public PseudoClassRestriction(String s, int line){
        super( line);
        id = s;
    }

    public PseudoClassRestriction( Token t){
       super( t.beginLine);
       id = t.toString();
    }
    
    public String tag(){ return id;}

    public String toString(){
        return ":" + id;
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }
}
