/*
 * A value node built from one token; accept hands itself to the visitor's matching visit.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;

import webtool.css.CSSVisitor;

public class UnicodeRange extends Value {
    public UnicodeRange(Token t) {
        super(t);
    }
    
    public void accept(CSSVisitor v) {
        v.visit(this);
    }
}
