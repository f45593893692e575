/*
 * A declaration kept as raw text with its line number; body and toString both return that text
 * unchanged, and visit walks no children.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class UnknownDeclaration extends Declaration {
    String body;
    public UnknownDeclaration(String s, int line) { 
        super(line);
        body = s; 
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
