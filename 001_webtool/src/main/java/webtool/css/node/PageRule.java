/*
 * @page rule node holding only its name; visit is empty, so traversal goes no further from here.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class PageRule extends AtRule{

    public PageRule(String n){
        super( n);
    }

    public void accept( CSSVisitor visitor){
       visitor.visit( this);
    }
    
    public void visit( CSSVisitor visitor){
       
    }
}
