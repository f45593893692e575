/*
 * Array literal node that keeps its element nodes in a Vector and adopts each one as a child on
 * construction; toString gives "[]" when the Vector is null.
 */
package webtool.ecmascript.node;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents array literal.
 */
public class ArrayLiteral extends Node {

    Vector v;
    public ArrayLiteral(Vector v, int line) {
        super(line);
        this.v = v;
        if (v != null) {
            Enumeration children = v.elements();
            while (children.hasMoreElements()) {
                // Every element must be a Node, or this cast throws ClassCastException.
                Node n = (Node)children.nextElement();
                adoptChild(n);
            }
        }
    }
    public Vector getBody() { return v; }
    public String toString() {
	return getBody() == null ? "[]" : getBody().toString();
    }
    public void visit(NodeVisitor v) { v.visit(this); }
}
