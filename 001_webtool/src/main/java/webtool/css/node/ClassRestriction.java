/*
 * Class selector restriction that keeps the trimmed token text whole for printing.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;

import webtool.css.CSSVisitor;

public class ClassRestriction extends SelectorRestriction{
    private String id;

    public ClassRestriction( Token t){
       super( t.beginLine);
       id = t.toString().trim();
    }
    
    /**
     * Drops the first character, so token text .menu gives menu while toString still returns
     * .menu.
     */
    public String id(){ return id.substring( 1);}

    public String toString(){
        return id;
    }

    public void accept( CSSVisitor v){
       v.visit(this);
    }
}
