/*
 * Rule set node pairing its selectors with declarations added after construction. The selectors
 * object is either a Vector of Selector nodes or a single Selector, and printing, traversal, line
 * lookup and the list views each branch on which one it is. visit dispatches every selector before
 * any declaration.
 */
package webtool.css.node;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import webtool.css.CSSVisitor;

public class RuleSet extends CSSNode implements com.ellelia.api.css.RuleSet{
    /**
     * Holds either a Vector of Selector nodes or one Selector; any other type makes the casts in
     * getSelectorString and visit throw ClassCastException.
     */
    Object selectors;
    Vector declarations;

    public RuleSet( Object s){
       selectors = s;
       declarations = new Vector();
    }

    /**
     * Null declarations are skipped, so the vector never holds null entries.
     */
    public void addDeclaration( Declaration decl){
       if( decl == null) return;
       declarations.addElement( decl);
    }

    /**
     * Returns the field itself, so changes made by callers show up in this rule set.
     */
    public Vector declarations(){
       return declarations;
    }

    public Object selectors(){
       return selectors;
    }

    /**
     * Joins selectors with ", ", so selectors a and b.x give "a, b.x"; an empty vector gives the
     * empty string.
     */
    public String getSelectorString(){
       if( selectors instanceof Vector){
          StringBuffer b = null;
          for( Enumeration enumr = ((Vector)selectors).elements(); enumr.hasMoreElements(); ){
             if( b == null){
                b = new StringBuffer();
             }else{
                b.append( ", ");
             }
             b.append( enumr.nextElement().toString());
          }
          return (b != null ? b.toString() : "");
       }else{
          return ((Selector)selectors).toString();
       }
    }

    public String toString(){
       return getSelectorString();
    }

    public void accept( CSSVisitor visitor){
       visitor.visit( this);
    }
    
    public void visit( CSSVisitor visitor){
       if( selectors instanceof Vector){
          for( Enumeration enumr = ((Vector)selectors).elements(); enumr.hasMoreElements(); ){
             ((Selector)enumr.nextElement()).accept( visitor);
          }
       }else{
          ((Selector)selectors).accept( visitor);
       }

       for( Enumeration enumr = declarations.elements(); enumr.hasMoreElements(); ){
          ((Declaration)enumr.nextElement()).accept( visitor);
       }
    }

    /**
     * Overrides the stored line with the first selector's line, or 0 when the vector is empty or
     * selectors is not a CSSNode.
     */
    public int getLine(){
       if( selectors instanceof Vector){
          if( ((Vector)selectors).size() > 0){
             CSSNode node = (CSSNode)((Vector)selectors).elementAt( 0);
             return node.getLine();
          }
       }else if( selectors instanceof CSSNode){
          CSSNode node = (CSSNode)selectors;
          return node.getLine();
       }
       return 0;
    }
    
    public List getDeclarations(){
        return declarations();
    }
    
    /**
     * A Vector is returned as is and shares state with this node; a single selector is wrapped in
     * a new one-element Vector on every call.
     */
    public List getSelectors(){
        Object s = selectors();
        
        if( s instanceof Vector){
           return (List) s;
        }else{
           Vector newList = new Vector();
           newList.add( s);
           return newList;
        }
    }
}
