/*
 * An at-rule kept as its name plus raw body text; visit walks nothing because the node has no
 * children.
 */
package webtool.css.node;

import webtool.css.CSSVisitor;

public class UnknownAtRule extends AtRule {
    String body;
	public UnknownAtRule(String name, String b) {
	    super(name);
	    body = b;
	}
	
	public String body() {
	    return body;
	}
	
	public void accept(CSSVisitor visitor){
		visitor.visit(this);
	}
	
	public void visit(CSSVisitor v) {
	    // no children
	}
	
}
