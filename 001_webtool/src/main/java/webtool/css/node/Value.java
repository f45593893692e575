/*
 * Base for leaf values holding literal text; the token constructor copies the token's text and
 * start line, while the string constructor sets no line.
 */
package webtool.css.node;

import com.ellelia.java.javacc.Token;

import webtool.css.CSSVisitor;

/** 
 * CSS.{@link Expr}
 */
public abstract class Value extends Expr implements com.ellelia.api.css.Value {
    protected String text;
    protected Value(String t) { text=t; }
    protected Value(Token t) {
        text=t.toString();
        setLine(t.beginLine);
    }
    public String toString() { return text; }
    public void visit(CSSVisitor v) { /* no children */ }
    public String getText() { return text; }
}
