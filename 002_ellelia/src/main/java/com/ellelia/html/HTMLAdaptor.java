/*
 * A no-op visitor whose visit methods all forward to defaultVisit. A subclass can override
 * defaultVisit to handle every node kind, or override only the visits it needs.
 */
package com.ellelia.html;

public class HTMLAdaptor implements HTMLVisitor {
    public void defaultVisit(HTMLNode n) {
    }

    public void visit(BeginAnchor b) {
        defaultVisit(b);
    }

    public void visit(EndAnchor e) {
        defaultVisit(e);
    }

    public void visit(HTMLComment c) {
        defaultVisit(c);
    }

    public void visit(HTMLText t) {
        defaultVisit(t);
    }

    public void visit(HTMLSpecial s) {
        defaultVisit(s);
    }
}
