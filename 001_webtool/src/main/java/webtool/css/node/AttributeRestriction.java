/*
 * Attribute-presence selector restriction, such as [title], taking its line and attribute name
 * from one token; a subclass adds an operator and a value.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;

import webtool.css.CSSVisitor;

public class AttributeRestriction extends SelectorRestriction{
    private String att;

    public AttributeRestriction( Token t){
       super( t.beginLine);
       att = t.toString();
    }
    
    public String toString(){
        return "[" + att + "]";
    }

    public void accept( CSSVisitor v){
       v.visit(this);
    }
    
    public String attribute(){ return att;}
}
