/*
 * Simple selector made of an optional element name and a restriction list, created when first
 * needed, that keeps restrictions in the order added. toString joins the name and the
 * restrictions, and visit dispatches each restriction to the visitor.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;

import java.util.Enumeration;
import java.util.Vector;

import webtool.css.CSSVisitor;

public class SimpleSelector extends Selector{
    /**
     * Null when the node is built through the line-number constructor.
     */
    private String element;
    /**
     * Stays null until the first non-null restriction is added, so restrictions() may return null.
     */
    private Vector restrictions;

    public SimpleSelector( Token t){
       super( t.beginLine);
       element = t.toString();
    }
    
    public SimpleSelector( int lineNumber){
       super( lineNumber);
    }
    
    public void addRestriction( SelectorRestriction r){
       if( r == null) return;
       if( restrictions == null) restrictions = new Vector();
       restrictions.addElement( r);
    }

    public String name(){
        return element;
    }

    public String toString(){
       // With no restrictions, returns the element name, or the empty string if there is none.
       if( restrictions == null) return element == null ? "" : element;
       StringBuffer b;
       if( element == null){
          b = new StringBuffer();
       }else{
          b = new StringBuffer( element);
       }
       // Restriction texts follow the name with no separator, so div with .menu and #top prints as
       // div.menu#top.
       for( Enumeration enumr = restrictions.elements(); enumr.hasMoreElements(); ){
          SelectorRestriction sr = (SelectorRestriction)enumr.nextElement();
          b.append( sr.toString());
       }
       return b.toString();
    }
    
    public Vector restrictions(){
        return restrictions;
    }

    public void accept( CSSVisitor v){
       v.visit( this);
    }

    public void visit( CSSVisitor v){
       // Needed because the vector exists only once addRestriction has received a non-null value.
       if( restrictions != null){
          for( Enumeration enumr = restrictions.elements(); enumr.hasMoreElements(); ){
             ((SelectorRestriction)enumr.nextElement()).accept( v);
          }
       }
    }
}
