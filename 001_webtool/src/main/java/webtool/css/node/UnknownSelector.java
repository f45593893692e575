/*
 * A selector kept as unparsed text; body and toString return it unchanged and visit walks no
 * children.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

/** 
 * CSS.{@link Selector}
 *
 * An unknown selector.
 */
public class UnknownSelector extends Selector {
    private String body;
    public UnknownSelector(String e, int lineNumber) { 
        super(lineNumber);
        this.body=e; 
    }
    
    public UnknownSelector(String e) { 
        super(1);
        this.body=e; 
    }

    public String body() {
        return body;
    }
    
    public String toString() {
        return body;
    }
    
    public void accept(CSSVisitor v) {
        v.visit(this);
    }
    public void visit(CSSVisitor v) { /* no children */ }
}
