package com.ellelia.html;

/**
 * Visits the nodes of a parsed document, one method per node kind. Script and style text come
 * as HTMLText, scriptlets as HTMLSpecial.
 */
public interface HTMLVisitor
{
	public void visit(BeginAnchor b);

	public void visit(EndAnchor e);

	public void visit(HTMLComment c);

	public void visit(HTMLText t);

	public void visit(HTMLSpecial s);
}
