/*
 * Base for restrictions on a simple selector; they have no child nodes, so visit is empty.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public abstract class SelectorRestriction extends Selector{

    protected SelectorRestriction(int lineNumber){
        super( lineNumber);
    }

    public void visit( CSSVisitor v){
       // do nothing.
    }

}
