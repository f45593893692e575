/*
 * @font-face rule node holding the declarations vector it was given; visit dispatches each element
 * to the visitor in vector order.
 */
package webtool.css.node;

import java.util.Enumeration;
import java.util.Vector;

import webtool.css.CSSVisitor;

public class FontFaceRule extends AtRule{

    Vector declarations;

    public FontFaceRule(String n, Vector d){
        super( n);
        declarations = d;
    }

    public Vector declarations(){
        return declarations;
    }

    public void accept( CSSVisitor visitor){
       visitor.visit( this);
    }
    
    public void visit( CSSVisitor visitor){
       for( Enumeration enumr = declarations.elements(); enumr.hasMoreElements(); ){
           // Every element must be a CSSNode or this cast throws ClassCastException; a null vector
           // makes visit throw NullPointerException.
           CSSNode node = (CSSNode) enumr.nextElement();
           node.accept( visitor);
       }
    }
}
